package com.teltavel.plugin.popup;

import com.tencent.mmkv.MMKV;

/**
 * The user's certification state as stored: 1 adult, 0 minor, -1 none yet.
 */
public class CertificationManager {

    public boolean firstStart;

    public int getState() {
        // Gives -1 when the key was never written.
        return MMKV.defaultMMKV().decodeInt("antiAddictionState", -1);
    }
}
