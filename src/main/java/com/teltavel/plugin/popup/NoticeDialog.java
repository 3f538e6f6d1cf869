/*
 * Builds a plain prompt through UpdatePromptDialog's builder whose only action dismisses it.
 */
package com.teltavel.plugin.popup;

import android.app.Activity;

/**
 * Tells a verified adult that play is not limited.
 */
public class NoticeDialog extends UpdatePromptDialog {

    public NoticeDialog(Activity activity, DialogParams params) {
        super(activity, params, UpdatePromptDialog.newBuilder()
                .setTitle("提示")
                .setContent("你已完成实名认证，祝你游戏愉快")
                .setHideNegative(true)
                .setNegativeLabel("我知道了")
                .setNegativeAction((dialog, view) -> dialog.dismiss()), null);
        // Id 5 tells this prompt apart from the other plugin dialogs.
        dialogId = 5;
    }
}
