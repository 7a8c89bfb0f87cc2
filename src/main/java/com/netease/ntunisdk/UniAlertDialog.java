/*
 * Shows a modal message with up to two buttons, using a custom layout in place of the stock dialog
 * look. alert() posts to the UI thread, and alertImpl() builds the dialog there. Each button is
 * shown only when its label is non-null. A click calls the optional listener, then dismisses the
 * dialog.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class UniAlertDialog {
    private final Activity mContext;

    public UniAlertDialog(Activity ctx) {
        mContext = ctx;
    }

    /**
     * Single-button form: the cancel label is null, so the negative button and separator are
     * hidden.
     */
    public void alert(final String text, final String okText, final DialogInterface.OnClickListener okListener, final boolean cancelable) {
        alert(text, okText, null, okListener, null, cancelable);
    }

    public void alert(final String text, final String okText, final String cancelText,
                      final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener,
                      final boolean cancelable) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertImpl(text, okText, cancelText, okListener, cancelListener, cancelable);
            }
        });
    }

    // 必须在ui线程里调用
    public void alertImpl(final String text, final String okText, final String cancelText,
                      final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener,
                      final boolean cancelable) {
        // An empty or null message shows nothing, and no listener is ever called.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Cancelable controls whether the back key or an outside tap can close the dialog without
        // any listener running.
        builder.setCancelable(cancelable);
        final AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (WindowManager.BadTokenException bte) {
            // 宿主销毁
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Set after show(), once the dialog exists, so the custom layout replaces what the builder
        // produced.
        alert.setContentView(com.onmyoji.hmt2.R.layout.ntunisdk_scanner_dialog);
        // Color 0 is fully transparent, so only the layout's own background is seen.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alert.getWindow().setGravity(Gravity.CENTER);

        TextView tv = (TextView) alert.findViewById(com.onmyoji.hmt2.R.id.ntunisdk_scanner_alert_message);
        tv.setText(text);

        final View sep = alert.findViewById(com.onmyoji.hmt2.R.id.ntunisdk_scanner_alert_sep);
        TextView positive = alert.findViewById(com.onmyoji.hmt2.R.id.ntunisdk_scanner_alert_btn_positive);
        if (okText != null) {
            positive.setText(okText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okListener != null) {
                        // The listener runs before the dismiss, with the dialog still showing.
                        okListener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
                    }
                    alert.dismiss();
                }
            });
            positive.setVisibility(View.VISIBLE);
        } else {
            // The separator goes whenever either button is missing. With both labels null, only
            // the message remains and the dialog closes only if it is cancelable.
            sep.setVisibility(View.GONE);
            positive.setVisibility(View.GONE);
        }

        final TextView negative = alert.findViewById(com.onmyoji.hmt2.R.id.ntunisdk_scanner_alert_btn_negative);
        if (cancelText != null) {
            negative.setText(cancelText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(alert, DialogInterface.BUTTON_NEGATIVE);
                    }
                    alert.dismiss();
                }
            });
            negative.setVisibility(View.VISIBLE);
        } else {
            // The separator is hidden here too, so a single remaining button stands alone.
            sep.setVisibility(View.GONE);
            negative.setVisibility(View.GONE);
        }
    }
}
