package com.teltavel.plugin.popup;

import android.content.Context;

import java.io.File;

/**
 * Where the plugin keeps its files.
 */
public class AppConfig {

    public final File rootDir;

    public AppConfig(Context context) {
        // Only names the directory; nothing here creates it on disk.
        this.rootDir = new File(context.getFilesDir(), "modplugin");
    }
}
