/*
 * Wraps one SharedPreferences file for long values by key; get opens that file by name and mode
 * through the app context that AppUtils supplies.
 */
package com.teltavel.plugin.popup;

import android.content.SharedPreferences;

/**
 * A named SharedPreferences file of the host app.
 */
public class PreferenceStore {

    public final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceStore get(String name, int mode) {
        return new PreferenceStore(AppUtils.getContext().getSharedPreferences(name, mode));
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putLong(key, value).apply();
    }
}
