/*
 * Email and password sign-in page. The form checks the input locally, stores it in the
 * EmailLoginHost held by sdkConfig, and dispatches an NtPassportResult of type NT_EMAIL through
 * serverPacket. The outcome comes back as a LoginResult in handleAction, which either shows the
 * error or restores the navigator to the email. Leaving by the title back button or the back key
 * reports failure code 10006 to the host's callback. The register and reset links open other pages
 * built from the same host.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.widget.DialogHelpers;

public class EmailLoginPage extends BaseAccountFragment {
    /**
     * Reached only after every check in the submit handler has passed and the host has stored the
     * credentials.
     */
    private void submitLogin(String account, String password) {
        dispatchLogin(account, password);
    }

    /**
     * Runs for both the title back button and the system back key, and casts the login extra to
     * EmailLoginHost. With no stored email the navigator opens a fresh page from loginConfig;
     * otherwise it restores to that email. In both cases the host callback then receives failure
     * 10006.
     */
    private void reportLoginError() {
        EmailLoginHost host = (EmailLoginHost) sdkConfig.getLoginExtra();
        String account = host.getEmail();
        if (TextUtils.isEmpty(account))
            navigator.open(PageItem.create(loginConfig));
        else {
            navigator.restore(account);
        }

        String tips = AppResources.getString(activity, R.string.netease_mpay_oversea__hydra_email_account);
        // The email-account label is formatted into the connect error text, so the failure message
        // names the email login.
        tips = AppResources.getString(activity, R.string.netease_mpay_oversea__login_connect_err, tips);

        host.getCallback().onFailed(10006, tips);
    }

    @Override
    public boolean onBackPressed() {
        reportLoginError();
        // Returning true consumes the back key, so the default back handling does not also run.
        return true;
    }

    private void dispatchLogin(final String account, String password) {
        // Tagged NT_EMAIL. QrCodeLoginPage acts only on NtPassportResult of type NT_PASSPORT and
        // returns false for this one.
        NtPassportResult action = new NtPassportResult(account, password, LoginType.NT_EMAIL);
        serverPacket.dispatch(action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the page opens, and pans the window instead of resizing
        // it when a field takes focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View view = inflater.inflate(R.layout.netease_mpay_oversea__uc_hydra_email, container, false);

        ImageView backButton = view.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                reportLoginError();
            }
        });
        // Shown only when there is a previous page, but the back key still reports the failure
        // even while this button is hidden.
        backButton.setVisibility(TextUtils.isEmpty(pageItem.previousPage) ? View.GONE : View.VISIBLE);

        TextView titleView = view.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        titleView.setText(pageItem.title);

        final EditText email = view.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        editTexts.add(email);
        final ImageView emailDeleteButton = view.findViewById(R.id.netease_mpay_oversea__email_delete);
        emailDeleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                email.setText("");
            }
        });
        // Hidden until the field has text; the watcher below shows or hides it after every edit.
        emailDeleteButton.setVisibility(View.GONE);

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    emailDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    emailDeleteButton.setVisibility(View.GONE);
                }
            }
        });

        final EditText password = view.findViewById(R.id.netease_mpay_oversea__hydra_email_password_text);
        editTexts.add(password);
        final ImageView pwdDelete = view.findViewById(R.id.netease_mpay_oversea__password_delete);
        pwdDelete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                password.setText("");
            }
        });
        // Follows the same rule as the email clear button: visible only while the password field
        // is non-empty.
        pwdDelete.setVisibility(View.GONE);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    pwdDelete.setVisibility(View.VISIBLE);
                } else {
                    pwdDelete.setVisibility(View.GONE);
                }
            }
        });

        final ToggleButton passwordShow = view.findViewById(R.id.netease_mpay_oversea__password_eye);
        passwordShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means show: HideReturnsTransformationMethod draws the text plainly,
                // while PasswordTransformationMethod masks it.
                TransformationMethod method = isChecked
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance();
                password.setTransformationMethod(method);
                // Puts the caret back at the end of the text after the method is swapped.
                password.setSelection(password.getText().length());
            }
        });

        Button button = view.findViewById(R.id.netease_mpay_oversea__positive_button);
        button.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Both values are trimmed before the checks, so leading or trailing spaces never
                // count toward the password length.
                String account = email.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                // The checks run in order and only the first failure is shown: empty email, empty
                // password, bad email format, non-ASCII password, then a length outside 6 to 16.
                // For example, abc12 passes the first four checks and fails on length 5.
                if (TextUtils.isEmpty(account)) {
                    showError(AppResources.getString(activity, R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                } else if (TextUtils.isEmpty(pwd)) {
                    showError(AppResources.getString(activity, R.string.netease_mpay_oversea__login_email_password_tips));
                } else if (!CommonUtils.isValidEmail(account)) {
                    showError(AppResources.getString(activity, R.string.netease_mpay_oversea__safe_mail_format_error));
                } else if (!TextViewUtils.isAsciiOnly(pwd)) {
                    showError(AppResources.getString(activity, R.string.netease_mpay_oversea__hydra_email_format_error));
                } else if (pwd.length() < 6 || pwd.length() > 16) {
                    showError(AppResources.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_pwd_error));
                } else {
                    // If the login extra is not an EmailLoginHost, the click does nothing and no
                    // error is shown.
                    if (sdkConfig.getLoginExtra() instanceof EmailLoginHost) {
                        ((EmailLoginHost) sdkConfig.getLoginExtra()).setCredentials(account, pwd);
                        submitLogin(account, pwd);
                    }
                }
            }
        });

        TextView r = view.findViewById(R.id.netease_mpay_oversea__hydra_email_register);
        r.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // When the session asks for email to be upgraded to passport, registering is
                // blocked: an alert with only a confirm button appears and no page opens.
                boolean hasEmail = SdkContext.getSession().shouldUpgradeEmailToPassport();
                if (hasEmail) {
                    String positiveText = AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                    String message = AppResources.getString(activity, R.string.netease_mpay_oversea__email_upgrade_passport_hint);
                    DialogHelpers.AlertDialogBuilder.create(activity, message, positiveText, null).show();
                } else {
                    navigator.open(PageFactory.createRegisterPage(activity, loginConfig,
                            (EmailLoginHost) sdkConfig.getLoginExtra()));
                }
            }
        });
        TextView rp = view.findViewById(R.id.netease_mpay_oversea__hydra_email_password_reset);
        rp.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Every argument comes from the EmailLoginHost in the login extra, and each one
                // repeats the cast to that type.
                navigator.open(PageFactory.createPasswordResetPage(activity, ((EmailLoginHost) sdkConfig.getLoginExtra()).source,
                        ((EmailLoginHost) sdkConfig.getLoginExtra()).getEmail(), ((EmailLoginHost) sdkConfig.getLoginExtra()).getPassword(),
                        loginConfig, ((EmailLoginHost) sdkConfig.getLoginExtra()).getCallback()));
            }
        });
        return view;
    }

    @Override
    public boolean handleAction(PageActionHandler handler, ApiResult action) {
        // An inactive page returns false and leaves the action unclaimed.
        if (!active)
            return false;

        if (action instanceof LoginResult) {
            LoginResult loginAction = (LoginResult) action;
            // A failed login is consumed here and shown as an inline error, so the page stays
            // open.
            if (!loginAction.isSuccess()) {
                showError(loginAction.getError().message);
                return true;
            }
            // On success the navigator restores to the stored email, and the method still returns
            // false.
            navigator.restore(((EmailLoginHost) sdkConfig.getLoginExtra()).getEmail());
        }
        return false;
    }

    @Override
    public String getPageTag() {
        return null;
    }
}
