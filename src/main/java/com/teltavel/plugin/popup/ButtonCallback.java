/*
 * Dialog listener that only keeps a reference to the update prompt dialog it was created for.
 */
package com.teltavel.plugin.popup;

public class ButtonCallback implements BaseDialog.DialogListener {

    public final UpdatePromptDialog dialog;

    public ButtonCallback(UpdatePromptDialog dialog) {
        this.dialog = dialog;
    }
}
