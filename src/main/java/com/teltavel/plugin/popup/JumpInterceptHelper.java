/*
 * Opens a Uri in a new task while turning off, for the duration of the start, a jump-intercept
 * switch that it reaches by reflection through the app context's class loader.
 */
package com.teltavel.plugin.popup;

import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Method;

public class JumpInterceptHelper {

    /**
     * Once false, applyJumpIntercept returns at once for the rest of the process.
     */
    public static boolean interceptEnabled = true;

    public static void openUri(Uri uri) {

        // Interception is off only while the activity starts, also when startActivity throws.
        applyJumpIntercept(false);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppUtils.getContext().startActivity(intent);
        } finally {
            applyJumpIntercept(true);
        }
    }

    public static void applyJumpIntercept(boolean enabled) {

        if (!interceptEnabled) {

            return;
        }
        // Any reflection failure is only printed and leaves interceptEnabled as it was.
        try {
            ClassLoader classLoader = AppUtils.getContext().getClassLoader();

            Class<?>[] parameterTypes = new Class[]{boolean.class};

            Class<?> jumpInterceptControl = classLoader.loadClass("com.plugin.universal.protocol.JumpInterceptControl");

            if (jumpInterceptControl == null) {

                // Disable
                interceptEnabled = false;

                return;
            }

            Method setJumpIntercept = jumpInterceptControl.getMethod("setJumpIntercept", parameterTypes);
            // setJumpIntercept is called as a static method, hence the null target; enabled is
            // boxed to Boolean.
            setJumpIntercept.invoke(null, enabled);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
