package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.ErrorInfo;
import com.netease.mpay.oversea.R;

public class DialogHelpers {

    public interface DialogCallback {
        default void onClick() {
        }

        default void onConfirm() {
        }

        default void onDismiss() {
        }
    }

    public static class AlertDialogBuilder {

        private static AlertDialog build(Activity activity, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                         String negative, DialogInterface.OnClickListener negativeListener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false);
            builder.setPositiveButton(TextUtils.isEmpty(positive) ? sure(activity) : positive, positiveListener);
            if (negative != null) {
                builder.setNegativeButton(negative, negativeListener);
            }
            return builder.create();
        }

        private static String sure(Activity activity) {
            return activity.getString(R.string.netease_mpay_oversea__confirm_sure);
        }

        public static AlertDialog create(Activity activity, String message) {
            return build(activity, message, null, null, null, null);
        }

        public static AlertDialog create(Activity activity, String message, String positive, DialogInterface.OnClickListener listener) {
            return build(activity, message, positive, listener, null, null);
        }

        public static AlertDialog create(Activity activity, ErrorInfo error, final DialogCallback callback) {
            AlertDialog dialog = build(activity, error == null ? "" : error.message, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onClick();
                        callback.onConfirm();
                    }
                }
            }, null, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
            });
            return dialog;
        }

        public static AlertDialog createError(Activity activity, ErrorInfo error, DialogCallback callback) {
            return create(activity, error, callback);
        }

        public static AlertDialog createMessage(Activity activity, String message) {
            return create(activity, message);
        }

        public static AlertDialog createNotice(Activity activity, String message, String positive, DialogInterface.OnClickListener listener) {
            return create(activity, message, positive, listener);
        }

        public static AlertDialog createOneButton(Activity activity, String message, String positive, DialogInterface.OnClickListener listener) {
            return create(activity, message, positive, listener);
        }

        public static AlertDialog createMessageDialog(Activity activity, String message, String title, String positive, DialogInterface.OnClickListener listener) {
            AlertDialog dialog = create(activity, message, positive, listener);
            if (title != null) {
                dialog.setTitle(title);
            }
            return dialog;
        }

        public static AlertDialog createConfirm(Activity activity, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                                String negative, DialogInterface.OnClickListener negativeListener) {
            return build(activity, message, positive, positiveListener, negative, negativeListener);
        }

        public static AlertDialog createConfirmDialog(Activity activity, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                                      String negative, DialogInterface.OnClickListener negativeListener) {
            return build(activity, message, positive, positiveListener, negative, negativeListener);
        }

        public static AlertDialog createTwoButton(Activity activity, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                                  String negative, DialogInterface.OnClickListener negativeListener) {
            return build(activity, message, positive, positiveListener, negative, negativeListener);
        }
    }
}
