package com.teltavel.plugin.popup;

/**
 * The device's wall clock.
 */
public final class LocalClock {

    public static long now() {
        // Wall time, so it jumps when the user changes the device clock.
        return System.currentTimeMillis();
    }
}
