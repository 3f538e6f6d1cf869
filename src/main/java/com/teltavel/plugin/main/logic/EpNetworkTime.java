/*
 * Answers the current time in milliseconds from one stored network-time sample plus device uptime
 * elapsed since it, and uses the local clock until a sample is marked synced.
 */
package com.teltavel.plugin.main.logic;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.annotations.SerializedName;
import com.teltavel.plugin.popup.LocalClock;
import com.teltavel.plugin.popup.PreferenceStore;

public class EpNetworkTime {

    public final PreferenceStore prefs = PreferenceStore.get("ModPluginTimeSynPrefs", Context.MODE_PRIVATE);
    public long networkTimeAtSync;
    public long elapsedTimeAtSync;
    public boolean synced;
    public long lastSyncTime;

    /**
     * Example: synced at network time 1000 with elapsedTimeAtSync 200, then called at
     * elapsedRealtime 500, this returns 1000 + (500 - 200) = 1300.
     */
    public synchronized long getCurrentTime() {
        try {
            if (synced) {
                // Network time at sync plus the time elapsed since then
                return networkTimeAtSync + (SystemClock.elapsedRealtime() - elapsedTimeAtSync);
            } else {
                return LocalClock.now();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the read throws, so a 0 result signals failure rather than a real
        // time.
        return 0L;
    }

    public static final class TimeInfo {

        @SerializedName("time")
        public long networkTime;

    }
}
