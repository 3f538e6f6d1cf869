package com.teltavel.plugin.popup;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Knows whether the screen has a notch and lays full-screen windows out around it.
 */
public final class NotchManager {

    private static final NotchManager INSTANCE = new NotchManager();

    public boolean initialized;
    public boolean hasNotch;

    public static NotchManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads the display cutout from the activity's window, once it is attached.
     */
    public void initNotchStrategy(Activity activity) {
        // Display cutouts exist only from API 28; below it, or without an activity, nothing is
        // set.
        if (activity == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Null until the decor view is attached; then initialized stays false and a later call can
        // retry.
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets != null) {
            hasNotch = insets.getDisplayCutout() != null;
            initialized = true;
        }
    }

    /**
     * On a notched screen the window is drawn into the notch area, or kept out of it.
     */
    public void applyFullScreen(Window window, boolean keepOutOfNotch) {
        // Without a known notch nothing changes, so initNotchStrategy must run first.
        if (!hasNotch || Build.VERSION.SDK_INT < 28) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = keepOutOfNotch
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The changed attributes take effect only once they are set back on the window.
        window.setAttributes(lp);
    }
}
