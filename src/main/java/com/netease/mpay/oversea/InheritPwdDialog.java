/*
 * Shows a modal dialog where a guest user sets a password, with options to confirm, skip or close.
 * show builds the dialog, wires every control, and stores the dialog and its message view in the
 * DialogHandle presenter. The caller later uses that presenter, through InheritPwdCallback, to
 * show an error or to dismiss the dialog once a confirm succeeds. setPresenter must be called
 * before show, because show uses the presenter without checking it. Cancel, close and skip tell
 * the InheritPwdListener, clear the presenter and record a tracking event; confirm only reports
 * the password and leaves the dialog open.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * 游客账号继承密码输入对话框。
 */
public class InheritPwdDialog {

    /**
     * Lets the caller act on a dialog that is already open: onSuccess closes it, and showMessage
     * writes text into its message area.
     */
    public interface InheritPwdCallback {
        void onSuccess();

        void showMessage(String msg);
    }

    /**
     * Holds the live dialog and message view so that a result which arrives later can update them.
     * After clear, both callbacks do nothing.
     */
    public static class DialogHandle implements InheritPwdCallback {
        private TextView messageView;
        private Dialog dialog;

        public static DialogHandle create() {
            return new DialogHandle();
        }

        /**
         * Called on cancel, close and skip so that a late onSuccess or showMessage does not touch
         * a dialog that has already been closed.
         */
        void clear() {
            messageView = null;
            dialog = null;
        }

        @Override
        public void onSuccess() {
            // Does nothing if the handle was cleared or the dialog is already gone.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void showMessage(String msg) {
            // Makes the message area visible before setting the text, so the message shows even if
            // the layout had it hidden.
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(msg);
            }
        }

        DialogHandle setDialog(Dialog dialog) {
            this.dialog = dialog;
            return this;
        }
    }

    /**
     * Reports what the user chose. onConfirm only ever receives a non-empty password.
     */
    public interface InheritPwdListener {
        void onCancel();

        void onSkip();

        void onConfirm(String pwd);
    }

    /**
     * Shared with the caller and filled in by show. It must be non-null before show is called.
     */
    private DialogHandle presenter;

    public InheritPwdDialog setPresenter(DialogHandle presenter) {
        this.presenter = presenter;
        return this;
    }

    public void show(final Activity activity, final InheritPwdListener listener) {
        // A finishing or missing activity gets no dialog, and no listener is called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Cancelling the dialog reports onCancel and clears the presenter. Outside touches are
        // turned off below, so this fires on cancellation such as the back key.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onCancel();
                }
                presenter.clear();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        final Window window = alertDialog.getWindow();
        // The window is marked not focusable before show and made focusable again by
        // clearNotFocusable after the window is configured. Keep these two calls in this order.
        WindowHelper.setNotFocusable(window);
        // The dialog is shown before its content is set. If show fails, the method returns before
        // any control is wired or the presenter is touched: a BadTokenException returns silently,
        // and any other error is logged first.
        try {
            alertDialog.show();
        } catch(WindowManager.BadTokenException badTokenException) {
            return;
        } catch (Exception e) {
            OverseaLog.logException(e);
            return;
        }
        // The layout is inflated without a parent. Its width comes from a dimension resource and
        // its height wraps the content; the same width is applied to the window below.
        View view = activity.getLayoutInflater().inflate(R.layout.netease_mpay_oversea__inherit_pwd_dialog, null, false);
        int dialogWidth = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_with_colse_width);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout direction is applied only when the settings allow RTL and the API level is 17
        // or higher.
        if (SdkContext.getSettings().isLayoutRtlAllowed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowHelper.applyDirection(view, 4);
        }
        alertDialog.setContentView(view, layoutParams);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Clearing both flags lets the EditText take focus and receive the input method. The
            // soft keyboard starts hidden, and the window pans rather than resizes when the
            // keyboard opens.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // System UI is hidden only on API 29 (Q) and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                WindowHelper.hideSystemUi(window);
            }
            WindowHelper.clearNotFocusable(window);
        }
        // The presenter is filled only after show has succeeded, so an early return leaves it
        // unchanged.
        presenter.setDialog(alertDialog);

        final TextView messageView = (TextView) view.findViewById(R.id.netease_mpay_oversea__alert_message);
        presenter.messageView = messageView;
        final TextView noticeView = (TextView) view.findViewById(R.id.netease_mpay_oversea__alert_notice);
        final View closeButton = view.findViewById(R.id.netease_mpay_oversea__close_button);
        final TextView positiveButton = (TextView)view.findViewById(R.id.netease_mpay_oversea__positive_button);
        final TextView negativeButton = (TextView)view.findViewById(R.id.netease_mpay_oversea__negative_button);
        final EditText textInput = (EditText) view.findViewById(R.id.netease_mpay_oversea__alert_input);
        final ToggleButton toggleBtn =(ToggleButton) view.findViewById(R.id.netease_mpay_oversea__clear_pwd);
        final TextView deletePwd = (TextView) view.findViewById(R.id.netease_mpay_oversea__delete_pwd);
        WindowHelper.applyButtonBackground(positiveButton.getBackground(), positiveButton);
        WindowHelper.applyButtonBackground(negativeButton.getBackground(), negativeButton);

        messageView.setText(AppResources.getString(activity, R.string.netease_mpay_oversea__login_guest_switch_tips));
        noticeView.setText(AppResources.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_pwd_warning));
        textInput.setSingleLine(true);
        textInput.setHint(AppResources.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_pwd_hint));
        // If copying the message view's typeface to the input throws, the error is ignored and the
        // input keeps its default font.
        try {
            textInput.setTypeface(messageView.getTypeface());
        }catch (Throwable t){}
        positiveButton.setText(AppResources.getString(activity,R.string.netease_mpay_oversea__confirm_sure));
        // Confirm starts disabled. The text watcher below is the only place that turns it on.
        positiveButton.setEnabled(false);
        negativeButton.setText(AppResources.getString(activity,R.string.netease_mpay_oversea__confirm_skip));

        deletePwd.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (textInput != null) {
                    textInput.setText("");
                }
            }
        });

        toggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again.
                compoundButton.setChecked(b);
                if (b){
                    textInput.setTransformationMethod(HideReturnsTransformationMethod.
                            getInstance());
                } else {
                    textInput.setTransformationMethod(PasswordTransformationMethod.
                            getInstance());
                }
            }
        });

        // Close reports onCancel just like the cancel path. It uses dismiss rather than cancel, so
        // the OnCancelListener does not fire and onCancel is reported once.
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                alertDialog.dismiss();
                presenter.clear();
                EventTracker.getInstance().track(activity, "guide_transfer_code", "close");
            }
        });
        textInput.addTextChangedListener(new TextWatcher(){

            // The clear button appears whenever there is text. Confirm is enabled only for lengths
            // 6 to 16 inclusive: 5 characters leaves it disabled, 6 and 16 enable it, and 17
            // disables it again.
            private void updateButtons(String password){
                if (!TextUtils.isEmpty(password)) {
                    deletePwd.setVisibility(View.VISIBLE);
                    if (password.length() < 6 || password.length() > 16) {
                        positiveButton.setEnabled(false);
                    }else{
                        positiveButton.setEnabled(true);
                    }
                } else {
                    deletePwd.setVisibility(View.GONE);
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A null Editable is treated as empty text, which hides the clear button and
                // disables confirm.
                String text = editable != null ? editable.toString() : "";
                updateButtons(text);
            }
        });
        // Taps and focus gains (next listener) both record the "set_pw" event.
        textInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(activity, "guide_transfer_code", "set_pw");
            }
        });
        textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    EventTracker.getInstance().track(activity, "guide_transfer_code", "set_pw");
                }
            }
        });

        // Skip reports onSkip, closes the dialog and clears the presenter, mirroring close.
        negativeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    listener.onSkip();
                }
                alertDialog.dismiss();
                presenter.clear();
                EventTracker.getInstance().track(activity, "guide_transfer_code", "skip");
            }
        });
        positiveButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Confirm does not dismiss the dialog and keeps the presenter. The listener
                // decides the outcome and then calls showMessage or onSuccess on the presenter.
                // The event is recorded on every click, even when nothing is reported.
                String pwd = null;
                if (textInput != null) {
                    pwd = textInput.getText().toString();
                }

                if (!TextUtils.isEmpty(pwd)) {
                    if (listener != null) {
                        listener.onConfirm(pwd);
                    }
                }
                EventTracker.getInstance().track(activity, "guide_transfer_code", "confirm");
            }
        });
    }

}
