/*
 * Builds a prompt with UpdatePromptDialog's builder whose action dismisses it and asks
 * AntiAddictionManager to fetch the assistant's state for the given listener.
 */
package com.teltavel.plugin.popup;

import android.app.Activity;

/**
 * Offers to take over the certification the assistant app already holds.
 */
public class DelayCertificationDialog extends UpdatePromptDialog {

    public DelayCertificationDialog(Activity activity, DialogParams params, ValueListener listener) {
        super(activity, params, UpdatePromptDialog.newBuilder()
                .setTitle("实名认证")
                .setContent("检测到你已在助手完成实名认证，是否同步？")
                .setHideNegative(true)
                .setNegativeLabel("同步")
                .setNegativeAction((dialog, view) -> {
                    dialog.dismiss();
                    AntiAddictionManager.fetchAntiAddictionStatus(activity, listener);
                }), null);
        // Id 6 tells this prompt apart from the message (4) and notice (5) dialogs.
        dialogId = 6;
    }
}
