/*
 * Base for popup dialogs: the constructor prepares a transparent, centered, non-focusable,
 * non-cancelable window, and onCreate installs show, dismiss and cancel listeners through super,
 * since the public setters throw. Showing registers the dialog with the global FloatWindowManager
 * under dialogId and the owner activity, and dismissing removes it from that manager's showing and
 * active entries. User hooks come from the callback's dialog config, and show() also handles a
 * hidden dialog becoming visible again.
 */
package com.teltavel.plugin.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {

  /**
   * Key under which dialogManager tracks this dialog for its owner activity.
   */
  public int dialogId;
  public FloatWindowManager dialogManager;
  public Window window;
  public DialogParams dialogParams;
  public DialogListener callback;
  public boolean fullScreen;
  /**
   * Incremented by every registerDialog call, so the first show and each re-show after a hide each
   * add one.
   */
  public int showCount;

  /**
   * 是否使用全屏展示
   */
  public abstract boolean shouldUseFullScreen();

  public BaseDialog(Activity activity, DialogParams dialogParams, int dialogNumber) {
    super(activity);
    setOwnerActivity(activity);
    this.window = getWindow();
    this.dialogId = dialogNumber;
    this.dialogManager = PluginGlobals.INSTANCE.floatWindowManager;
    this.dialogParams = dialogParams;
    // With no params given, defaults are built from the activity, so dialogParams is never null
    // after construction.
    if (this.dialogParams == null) {
      this.dialogParams = new DialogParams(activity);
    }
    // Runs in the constructor because Window.requestFeature must be called before any content is
    // set, and content is set after construction.
    setupWindow(window);
  }

  public void resetWindowLayout(Window window) {
    Window currentWindow = getWindow();
    if (currentWindow != null) {
      //重置窗口位置
      WindowManager.LayoutParams layoutParams = currentWindow.getAttributes();
      // Zeroing the offsets lets the CENTER gravity from setupWindow place the window in the
      // middle.
      layoutParams.x = 0;
      layoutParams.y = 0;
      currentWindow.setAttributes(layoutParams);
    }
    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  public void setupWindow(Window window) {
    window.requestFeature(Window.FEATURE_NO_TITLE);
    window.setType(PluginGlobals.INSTANCE.packConfig.dialogWinTypeConfig.second_type);
    window.setDimAmount(0);
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    //窗口不获取焦点
    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    window.setGravity(Gravity.CENTER);
    setCancelable(false);
  }

  public void setupFullScreen(Window window) {
    //全面屏全屏显示dialog
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    window.getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    // The notch strategy is initialised from the owner activity if it has not been already.
    NotchManager notchManager = NotchManager.getInstance();
    if (!notchManager.isInitialized()) {
      notchManager.initNotchStrategy(getOwnerActivity());
    }
    notchManager.applyFullScreen(window, false);
    // From Android P onward, the layout may extend into display cutouts on the short edges.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fullScreen = shouldUseFullScreen();
    resetWindowLayout(window);
    super.setOnShowListener(dialog -> {
      registerDialog();
      if (callback != null) {
        // callback must be a ButtonCallback, or this cast throws ClassCastException.
        DialogInterface.OnShowListener onShowListener =
            ((ButtonCallback) callback).dialog.config.onShowListener;
        if (onShowListener != null) {
          onShowListener.onShow(this);
        }
      }
    });
    super.setOnDismissListener(dialog -> {
      // Removes the dialog from both of the manager's registries for the owner activity before the
      // user hook runs.
      dialogManager.removeShowingDialog(getOwnerActivity(), dialogId);
      dialogManager.removeActiveDialog(getOwnerActivity(), dialogId);
      if (callback != null) {
        DialogInterface.OnDismissListener onDismissListener =
            ((ButtonCallback) callback).dialog.config.onDismissListener;
        if (onDismissListener != null) {
          onDismissListener.onDismiss(BaseDialog.this);
        }
      }
    });
    // A cancel also reports to the configured dismiss listener.
    super.setOnCancelListener(dialog -> {
      if (callback != null) {
        DialogInterface.OnDismissListener onDismissListener =
            ((ButtonCallback) callback).dialog.config.onDismissListener;
        if (onDismissListener != null) {
          onDismissListener.onDismiss(BaseDialog.this);
        }
      }
    });
  }

  /**
   * Blocking the public setters keeps the internal listeners from onCreate in place; callers
   * supply their hooks through the callback's dialog config instead.
   */
  @Deprecated
  @Override
  public void setOnCancelListener(OnCancelListener setOnCancelListener) {
    throw new UnsupportedOperationException(this + " setOnCancelListener is ban");
  }

  @Deprecated
  @Override
  public void setOnDismissListener(OnDismissListener setOnDismissListener) {
    throw new UnsupportedOperationException(this + " setOnDismissListener is ban");
  }

  @Deprecated
  @Override
  public void setOnShowListener(OnShowListener setOnShowListener) {
    throw new UnsupportedOperationException(this + " setOnShowListener is ban");
  }

  public void registerDialog() {
    dialogManager.addShowingDialog(getOwnerActivity(), dialogId, this);
    showCount++;
  }

  @Override
  public void show() {
    View decorView = window.getDecorView();
    int oldVisibility = decorView.getVisibility();
    super.show();
    int newVisibility = decorView.getVisibility();
    // A dialog hidden and shown again only has its decor view switched from GONE to VISIBLE, and
    // the show listener is not called, so that change is registered and reported here. A first
    // show has a VISIBLE decor before and after, so it is not counted twice.
    boolean visible = oldVisibility == View.GONE && newVisibility == View.VISIBLE;
    if (visible) {
      registerDialog();
      if (callback != null) {
        DialogInterface.OnShowListener onShowListener =
            ((ButtonCallback) callback).dialog.config.onShowListener;
        if (onShowListener != null) {
          onShowListener.onShow(this);
        }
      }
    }
  }

  /**
   * Commons Dialog button click callback
   */
  public interface ButtonClickListener {

    /**
     * dialog button click callback
     *
     * @param dialog normal dialog
     * @param v button view
     */
    void onButtonClick(BaseDialog dialog, View v);
  }

  public interface DialogListener {

  }

}
