/*
 * Builds AlertDialogs from a message and up to two labelled buttons, and returns them in an
 * AlertDialogBuilder whose show() displays the created dialog. Each button listener is wrapped so
 * that an optional tracking event is logged before the caller's listener runs. Every factory ends
 * in the private build step, which sets the message, makes the dialog non-cancelable and creates
 * it at once. The error variant adds a DialogCallback on top. Nothing appears until show() is
 * called. setTracking may be called before or after creation, because the wrapped listeners read
 * the tracking fields only when a button is clicked.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.ErrorInfo;
import com.netease.mpay.oversea.EventTracker;
import com.netease.mpay.oversea.R;

public class DialogHelpers {

    /**
     * Every method has an empty default, so callers override only the events they need. The error
     * dialog calls onClick then onConfirm for its button, and onDismiss when the dialog closes.
     */
    public interface DialogCallback {
        default void onClick() {
        }

        default void onConfirm() {
        }

        default void onDismiss() {
        }
    }

    /** A dialog being built; {@link #setTracking} logs which button was pressed (EventTracker). */
    public static class AlertDialogBuilder {
        private final Activity activity;
        /**
         * Set by build right after the AlertDialog is created, and the private constructor is only
         * reached through build, so show() finds it non-null.
         */
        private AlertDialog dialog;
        /**
         * Acts as the on/off switch: while it is null, no event is logged, whatever the two action
         * names hold.
         */
        private String trackPage;
        private String trackConfirm;
        private String trackCancel;

        private AlertDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Only stores the values. Because the wrapped listeners read these fields at click time,
         * calling this after a factory still takes effect, and a null page turns tracking off
         * again.
         */
        public AlertDialogBuilder setTracking(String page, String confirmAction, String cancelAction) {
            this.trackPage = page;
            this.trackConfirm = confirmAction;
            this.trackCancel = cancelAction;
            return this;
        }

        public AlertDialog show() {
            dialog.show();
            return dialog;
        }

        /**
         * Logs the confirm or cancel action for the page when tracking is on, then calls the given
         * listener if there is one. A null listener still gives a working button that just closes
         * the dialog.
         */
        private DialogInterface.OnClickListener tracked(final DialogInterface.OnClickListener listener, final boolean confirm) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (trackPage != null) {
                        EventTracker.getInstance().trackEvent(activity, trackPage, confirm ? trackConfirm : trackCancel);
                    }
                    if (listener != null) {
                        listener.onClick(d, which);
                    }
                }
            };
        }

        /**
         * Every dialog gets a positive button, but a negative one only for a non-null label.
         * setCancelable(false) means back and outside touches do not dismiss it, so a button must
         * be pressed.
         */
        private static AlertDialogBuilder build(Activity activity, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                                String negative, DialogInterface.OnClickListener negativeListener) {
            AlertDialogBuilder b = new AlertDialogBuilder(activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false);
            // A null or empty label falls back to the localized "sure" string, so create(activity,
            // message) still shows one confirm button.
            builder.setPositiveButton(TextUtils.isEmpty(positive) ? sure(activity) : positive, b.tracked(positiveListener, true));
            // Only null skips the button; an empty string still adds a negative button with no
            // text.
            if (negative != null) {
                builder.setNegativeButton(negative, b.tracked(negativeListener, false));
            }
            b.dialog = builder.create();
            return b;
        }

        private static String sure(Activity activity) {
            return activity.getString(R.string.netease_mpay_oversea__confirm_sure);
        }

        public static AlertDialogBuilder create(Activity activity, String message) {
            return build(activity, message, null, null, null, null);
        }

        public static AlertDialogBuilder create(Activity activity, String message, String positive, DialogInterface.OnClickListener listener) {
            return build(activity, message, positive, listener, null, null);
        }

        /**
         * A null error gives an empty message rather than failing. One tap calls onClick and then
         * onConfirm, and the dismissal that follows calls onDismiss. A null callback leaves all
         * three silent.
         */
        public static AlertDialogBuilder create(Activity activity, ErrorInfo error, final DialogCallback callback) {
            AlertDialogBuilder b = build(activity, error == null ? "" : error.message, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onClick();
                        callback.onConfirm();
                    }
                }
            }, null, null);
            // Set on the created dialog, not on the Android builder, so it fires on any dismissal,
            // including the one after a button press.
            b.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
            });
            return b;
        }

        /**
         * Gives the same dialog as create(activity, error, callback).
         */
        public static AlertDialogBuilder createError(Activity activity, ErrorInfo error, DialogCallback callback) {
            return create(activity, error, callback);
        }

        public static AlertDialogBuilder createMessage(Activity activity, String message) {
            return create(activity, message);
        }

        public static AlertDialogBuilder createNotice(Activity activity, String message, String positive, DialogInterface.OnClickListener listener) {
            return create(activity, message, positive, listener);
        }

        /**
         * createNotice and createOneButton both give the same one-button dialog as create with a
         * label and a listener.
         */
        public static AlertDialogBuilder createOneButton(Activity activity, String message, String positive, DialogInterface.OnClickListener listener) {
            return create(activity, message, positive, listener);
        }

        /**
         * Builds the one-button dialog and sets a title on it only when title is non-null;
         * otherwise the dialog has no title.
         */
        public static AlertDialogBuilder createMessageDialog(Activity activity, String message, String title, String positive, DialogInterface.OnClickListener listener) {
            AlertDialogBuilder b = create(activity, message, positive, listener);
            if (title != null) {
                b.dialog.setTitle(title);
            }
            return b;
        }

        /**
         * createConfirm, createConfirmDialog and createTwoButton all pass straight to build, so
         * all three yield the same two-button dialog. A null negative label makes it a one-button
         * dialog.
         */
        public static AlertDialogBuilder createConfirm(Activity activity, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                                       String negative, DialogInterface.OnClickListener negativeListener) {
            return build(activity, message, positive, positiveListener, negative, negativeListener);
        }

        public static AlertDialogBuilder createConfirmDialog(Activity activity, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                                             String negative, DialogInterface.OnClickListener negativeListener) {
            return build(activity, message, positive, positiveListener, negative, negativeListener);
        }

        public static AlertDialogBuilder createTwoButton(Activity activity, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                                         String negative, DialogInterface.OnClickListener negativeListener) {
            return build(activity, message, positive, positiveListener, negative, negativeListener);
        }
    }
}
