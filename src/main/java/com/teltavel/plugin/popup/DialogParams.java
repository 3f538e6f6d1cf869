package com.teltavel.plugin.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * What a plugin dialog needs of its activity: the context and its layouts.
 */
public class DialogParams {

    public final Activity context;

    public DialogParams(Activity context) {
        this.context = context;
    }

    /**
     * Inflates one of the plugin's layouts for the dialog's content.
     */
    public View inflate(boolean attachToRoot, int layoutId) throws Reflection.InflateException {
        try {
            // With a null root, attachToRoot has no effect and the layout's own root view is
            // returned.
            return LayoutInflater.from(context).inflate(layoutId, null, attachToRoot);
        } catch (RuntimeException e) {
            // Wrapped in a checked exception so callers must handle a failed inflate.
            throw new Reflection.InflateException(e);
        }
    }
}
