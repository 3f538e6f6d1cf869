/*
 * Callback interface that receives an integer state when it changes.
 */
package com.teltavel.plugin.popup;

public interface ValueListener {
    void onChanged(int state);
}
