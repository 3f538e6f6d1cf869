package com.teltavel.plugin.popup;

import com.tencent.mmkv.MMKV;

import java.io.File;

/**
 * Loads MMKV's native library from where start-up extracted it, or from the app's own libraries.
 */
public class MmkvHandler implements MMKV.LibLoader {

    public final CertificationManager certification;

    public MmkvHandler(CertificationManager certification) {
        this.certification = certification;
    }

    @Override
    public void loadLibrary(String libName) {
        // Example: "mmkv" is looked for as libmmkv.so in the extracted folder.
        File extracted = new File(PluginGlobals.INSTANCE.nativeLibLocator.libDir, "lib" + libName + ".so");
        if (extracted.isFile()) {
            System.load(extracted.getAbsolutePath());
        } else {
            // Otherwise the system's usual search over the app's own libraries applies.
            System.loadLibrary(libName);
        }
    }
}
