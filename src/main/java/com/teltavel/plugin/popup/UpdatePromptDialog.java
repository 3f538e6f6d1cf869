/*
 * Shows an update prompt configured by a Builder. shouldUseFullScreen inflates the layout and
 * looks up its views. onCreate returns early unless fullScreen is set, and otherwise applies the
 * Builder's text, colors, visibility and click actions to those views. Labels and actions cross
 * over: positiveLabel and positiveAction go to the views found as negative, while negativeLabel
 * and negativeAction go to the positive ones. Colors follow the view names. A touch on the mask
 * outside the root layout, widened by the touch slop, dismisses the dialog when
 * cancelOnTouchOutside is set.
 */
package com.teltavel.plugin.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltavel.plugin.main.R;

public class UpdatePromptDialog extends BaseDialog{
    public RelativeLayout maskView;

    public TextView titleView;

    public TextView contentView;

    public TextView positiveText;

    public TextView negativeText;

    public RelativeLayout negativeButton;

    public RelativeLayout positiveButton;

    public DialogParams host;

    public Builder config;

    public ConstraintLayout rootLayout;

    public UpdatePromptDialog(Activity context, DialogParams params, Builder builder, ButtonCallback callback) {
        super(context, params, 3);
        this.host = params;
        this.config = builder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!fullScreen) {
            return;
        }

        // Installs a listener tied to this dialog on the base class.
        super.callback = new ButtonCallback(this);

        if (config.title != null) {
            titleView.setText(config.title);
        }

        // -1 means unset for every color field, so opaque white, whose int value is 0xFFFFFFFF, or
        // -1, can never be applied.
        if (config.titleColor != -1) {
            titleView.setTextColor(config.titleColor);
        }

        if (config.content != null) {
            contentView.setText(config.content);
        }

        // This runs after the content step, so a non-null linkText makes message replace content.
        // LinkMovementMethod makes its clickable spans respond to taps.
        if (config.linkText != null) {
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(config.message);
        }

        if (config.contentColor != -1) {
            contentView.setTextColor(config.contentColor);
        }

        if (config.positiveLabel != null) {
            negativeText.setText(config.positiveLabel);
        }

        if (config.negativeColor != -1) {
            negativeText.setTextColor(config.negativeColor);
        }

        if (config.negativeLabel != null) {
            positiveText.setText(config.negativeLabel);
        }

        if (config.positiveColor != -1) {
            positiveText.setTextColor(config.positiveColor);
        }

        // The remaining button gets the single-button background. If both hide flags are set, both
        // buttons are gone.
        if (config.hideNegative) {
            negativeButton.setVisibility(View.GONE);
            Drawable drawable = host.context.getDrawable(R.drawable.prompt_tab_single_background_selector);
            positiveButton.setBackground(drawable);
        }

        if (config.hidePositive) {
            positiveButton.setVisibility(View.GONE);
            Drawable drawable = host.context.getDrawable(R.drawable.prompt_tab_single_background_selector);
            negativeButton.setBackground(drawable);
        }

        negativeButton.setOnClickListener(view -> {
            // A null action leaves the button clickable but doing nothing. The dialog is not
            // dismissed here, so the action must dismiss it if needed.
            if (config.positiveAction != null)
                config.positiveAction.onButtonClick(this, view);
        });

        positiveButton.setOnClickListener(view -> {
            if (config.negativeAction != null)
                config.negativeAction.onButtonClick(this, view);
        });

        maskView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                rootLayout.getHitRect(rect);
                ViewConfiguration viewConfiguration = ViewConfiguration.get(getOwnerActivity());
                int touchSlop = viewConfiguration.getScaledTouchSlop();
                // The hit rect grows by the touch slop on every side. For example, a slop of 16 px
                // accepts taps up to 16 px outside the card as inside.
                rect.inset(-touchSlop, -touchSlop);
                if (!rect.contains(x, y) && config.cancelOnTouchOutside) {
                    dismiss();
                }
            }
            // Returning true consumes every touch on the mask, so views beneath it never receive
            // them.
            return true;
        });
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Mutable holder of options. Fields without setters, such as message, the colors, linkText and
     * hidePositive, are assigned directly.
     */
    public static class Builder {
        public SpannableStringBuilder message;
        public String title;
        public String content;
        public int titleColor = -1;
        public int contentColor = -1;
        public String positiveLabel;
        public String negativeLabel;
        public int positiveColor = -1;
        public int negativeColor = -1;
        public BaseDialog.ButtonClickListener positiveAction;
        public BaseDialog.ButtonClickListener negativeAction;
        public String linkText;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnShowListener onShowListener;

        // dismiss when the mask outside the dialog is touched
        public boolean cancelOnTouchOutside;
        public boolean hideNegative;
        public boolean hidePositive;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setPositiveLabel(String positiveLabel) {
            this.positiveLabel = positiveLabel;
            return this;
        }

        public Builder setNegativeLabel(String negativeLabel) {
            this.negativeLabel = negativeLabel;
            return this;
        }

        public Builder setPositiveAction(BaseDialog.ButtonClickListener positiveAction) {
            this.positiveAction = positiveAction;
            return this;
        }

        public Builder setNegativeAction(BaseDialog.ButtonClickListener negativeAction) {
            this.negativeAction = negativeAction;
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        public Builder setHideNegative(boolean hideNegative) {
            this.hideNegative = hideNegative;
            return this;
        }
    }

    @Override
    public void resetWindowLayout(Window window) {
        super.resetWindowLayout(window);
        // Reapplies the full-screen window settings after the base class resets the layout.
        setupFullScreen(window);
    }

    @Override
    public boolean shouldUseFullScreen() {
        try {
            setContentView(host.inflate(true, R.layout.dialog_prompt_app_update));
            maskView = findViewById(R.id.rl_mask);
            rootLayout = findViewById(R.id.rl_root);
            titleView = findViewById(R.id.tv_title);
            contentView = findViewById(R.id.tv_content);
            negativeButton = findViewById(R.id.rl_negative_btn);
            positiveButton = findViewById(R.id.rl_positive_btn);
            negativeText = findViewById(R.id.tv_negative);
            positiveText = findViewById(R.id.tv_positive);
            return true;
        } catch (Reflection.InflateException e) {
            e.printStackTrace();
        }
        return false;
    }
}
