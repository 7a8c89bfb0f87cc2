/*
 * Keeps at most one progress dialog: show closes any earlier one before making a new one, and hide
 * and dismiss close it; all three lock the singleton.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 全局唯一的加载框
 */
public class LoadingManager {
    private static final LoadingManager INSTANCE = new LoadingManager();
    private Dialog dialog;

    public static LoadingManager getInstance() {
        return INSTANCE;
    }

    public synchronized Dialog show(Activity activity) {
        dismiss();
        dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        if (window != null) {
            // The title feature must be requested before the setContentView call below, as the
            // platform requires.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        // A finishing activity gets no show, yet the dialog is still stored and returned.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public synchronized void hide() {
        dismiss();
    }

    public synchronized void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                OverseaLog.logException(e);
            }
        }
        // Cleared even when the dialog was not showing or dismissing it threw.
        dialog = null;
    }
}
