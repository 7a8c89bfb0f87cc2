/*
 * Loading dialog that fills the screen on a transparent background with no title and hidden system
 * UI. create sets whether it can be cancelled and adds a back-key listener that dismisses it only
 * when the given checker allows. show and onCompleted both display it, and dismissSafely hides it,
 * with exceptions logged instead of thrown.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class LoadingDialog extends Dialog implements Callback2 {

    /**
     * Set through setCancelChecker. The key listener built in create reads the checker passed to
     * create, not this field.
     */
    CancelChecker cancelChecker;

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog create(Context context, boolean cancelable, final CancelChecker cancelChecker) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back press (repeat count 0) is checked. Returning false lets the
                // dialog's default back handling run as well, and that cancels the dialog if it
                // was made cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (cancelChecker != null && cancelChecker.canCancel()) {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });

        return dialog;
    }

    /**
     * Dismisses only while showing, and logs any exception instead of letting it propagate to the
     * caller.
     */
    public void dismissSafely() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                OverseaLog.logException(e);
            } catch (Exception e) {
                OverseaLog.logException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature has to run before content is added, which is why it comes before
            // setContentView below.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowHelper.hideSystemUi(window);
        }

        // Expects the dialog's context to be a ContextWrapper whose base context is an Activity.
        // Any other context makes these casts throw ClassCastException.
        ContextWrapper contextWrapper = (ContextWrapper) getContext();
        Activity activity = (Activity) contextWrapper.getBaseContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.netease_mpay_oversea__loading_layout, null, false);
        setContentView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // The window is kept not focusable while it is shown and while system UI is hidden on it,
        // and only then becomes focusable again.
        WindowHelper.setNotFocusable(getWindow());
        super.show();
        WindowHelper.hideSystemUi(getWindow());
        WindowHelper.clearNotFocusable(getWindow());
    }

    public void setCancelChecker(final CancelChecker cancelChecker) {
        this.cancelChecker = cancelChecker;
    }

    /**
     * Shows the dialog if it is not already visible, logging instead of throwing if show fails.
     */
    @Override
    public void onCompleted() {
        if (!isShowing()) {
            try {
                show();
            } catch (IllegalArgumentException e) {
                OverseaLog.logException(e);
            } catch (Exception e) {
                OverseaLog.logException(e);
            }
        }
    }

}
