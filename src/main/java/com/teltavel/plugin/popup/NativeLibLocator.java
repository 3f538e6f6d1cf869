package com.teltavel.plugin.popup;

import android.content.Context;

import java.io.File;

/**
 * Where the host's APK is and where the plugin puts the native libraries it extracts from it.
 */
public class NativeLibLocator {

    public final File apkFile;
    public final File libDir;
    public final File filesDir;

    public NativeLibLocator(Context context) {
        this.apkFile = new File(context.getApplicationInfo().sourceDir);
        this.filesDir = context.getFilesDir();
        // Under the app's private files, so no storage permission is needed.
        this.libDir = new File(filesDir, "modplugin/lib");
    }

    /**
     * The APK's lib/ folder for an ELF machine type.
     */
    public String abiDirName(int eabi) {
        // These are the standard ELF machine values; any other value throws
        // IllegalArgumentException.
        switch (eabi) {
            case 3:
                return "x86";
            case 40:
                return "armeabi-v7a";
            case 62:
                return "x86_64";
            case 183:
                return "arm64-v8a";
            default:
                throw new IllegalArgumentException("unknown eabi " + eabi);
        }
    }
}
