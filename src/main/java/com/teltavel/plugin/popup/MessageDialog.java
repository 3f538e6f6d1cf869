/*
 * Builds a prompt showing the given message whose action dismisses it and opens
 * CertificationActivity from the same activity.
 */
package com.teltavel.plugin.popup;

import android.app.Activity;
import android.content.Intent;

/**
 * Tells why the user is not certified yet and leads to the real-name form.
 */
public class MessageDialog extends UpdatePromptDialog {

    public MessageDialog(Activity activity, DialogParams params, String message) {
        super(activity, params, UpdatePromptDialog.newBuilder()
                .setTitle("实名认证")
                .setContent(message)
                .setHideNegative(true)
                .setNegativeLabel("去实名")
                .setNegativeAction((dialog, view) -> {
                    dialog.dismiss();
                    activity.startActivity(new Intent(activity, CertificationActivity.class));
                }), null);
        // Id 4 tells this prompt apart from the notice (5) and delay (6) dialogs.
        dialogId = 4;
    }
}
