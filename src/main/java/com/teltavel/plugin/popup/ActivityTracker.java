/*
 * Keeps weak references, so a tracked activity can still be collected once the host drops it.
 */
package com.teltavel.plugin.popup;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's activities in resume order; the last one still alive is the top activity.
 */
public class ActivityTracker {

    /**
     * A copy-on-write list, so remove can delete entries while iterating over a snapshot.
     */
    public final List<WeakReference<Activity>> activities = new CopyOnWriteArrayList<>();

    public Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    public void remove(Activity activity) {
        for (WeakReference<Activity> reference : activities) {
            Activity item = reference.get();
            // Cleared references are pruned along with the activity, so the list does not keep
            // growing.
            if (item == null || item == activity) {
                activities.remove(reference);
            }
        }
    }
}
