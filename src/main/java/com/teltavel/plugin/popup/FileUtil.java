package com.teltavel.plugin.popup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {

    /**
     * Writes the rest of {@code in} to {@code file}, creating its folder; a failure is printed and
     * leaves the file incomplete.
     */
    public static void writeStream(File file, InputStream in) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Opening truncates an existing file, so a failed copy leaves it partial. The caller owns
        // and closes in.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
