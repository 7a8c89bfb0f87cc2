/*
 * Page where the user types an email address. When the view is created it loads the logged-in user
 * and whether that user's session account detail is bound, then sets the hint and tips by page
 * type. The next button checks the address, puts it into loginData, shows the loading indicator
 * and sends either an EmailRequest or a BindEmailRequest. Their callbacks either move to the page
 * PageHelper finds, dispatch login success or error events to the flow callback, or show an alert.
 * Back goes to home or switch when that was the previous page, otherwise to security_email.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelpers;

/**
 * 安全邮箱输入页
 */

public class EmailSecurityPage extends BaseAccountFragment {

    /**
     * Read once in onCreateView and may be null. When it is null, both requests send an empty user
     * id and token and getStatName returns null.
     */
    private AccountInfo2 userInfo;

    /**
     * Also added to the inherited editTexts list in onCreateView.
     */
    private EditText emailInput;

    /**
     * True only when the session has an account detail for this user and that detail reports
     * bound. On page 142 for NT_PASSPORT users it decides between bindEmail and
     * bindEmailForPassport, and it also picks the wording of the 142 tips.
     */
    private boolean hasPassport = false;

    public EmailSecurityPage() {
    }

    /**
     * Asks PageHelper for a page from the current page item and login data. If none is found, the
     * user stays on this page and nothing else happens. Otherwise the page is marked completed
     * before navigating, so the navigator receives it already flagged.
     */
    private void onBindSucceeded() {
        PageItem item = PageHelper.findPage(pageItem, loginData);
        if (item == null) {
            return;
        }
        item.completed = true;
        navigator.navigateTo(item);
    }

    private void bindEmailForPassport() {
        // Only onSuccess skips the activity check. Every other hook dismisses the loading
        // indicator first and then returns early if the activity is null or finishing, so the
        // indicator is hidden even when no dialog or event can be delivered.
        BindEmailRequest request = new BindEmailRequest(activity, SdkContext.getInstance().getGameId(), userInfo != null ? userInfo.userId : "", userInfo != null ? userInfo.token : "", new AccountCallback<TokenData>(activity, SdkContext.getInstance().getGameId(), loginData.scene) {
            @Override
            public void onLoginSuccess(String key, LoginInfo loginInfo) {
                LoadingManager.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // A login that completes through this request is reported with its login type
                // overwritten to GUEST before it goes to the flow callback.
                loginInfo.loginType = LoginType.GUEST;
                flowCallback.dispatch(new FlowCallback.LoginSuccessEvent(loginData.scene, key, loginInfo), loginData.getCallback());
            }

            @Override
            public void onErrorWithCode(int code, ErrorInfo info) {
                LoadingManager.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // A coded error only shows an alert whose confirm does nothing, which leaves the
                // user on this page to try another address.
                DialogHelpers.AlertDialogBuilder.create(activity, info,
                        new DialogHelpers.DialogCallback() {
                            @Override
                            public void onConfirm() {
                            }
                        }).show();
            }

            @Override
            public void onError(ErrorInfo info) {
                LoadingManager.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // onError and onFailure both end the flow with a LoginErrorEvent sent to the login
                // data's callback.
                flowCallback.dispatch(new FlowCallback.LoginErrorEvent(loginData.scene, info), loginData.getCallback());
            }

            @Override
            public void onFailure(ErrorInfo info) {
                LoadingManager.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                flowCallback.dispatch(new FlowCallback.LoginErrorEvent(loginData.scene, info), loginData.getCallback());
            }

            @Override
            public void onSuccess(TokenData data) {
                LoadingManager.getInstance().dismiss();
                onBindSucceeded();
            }
        });
        // Only page type 142 sends this request. The migrate scene uses withEmail and any other
        // scene uses withEmailAlt, and both take the entered address from loginData.accountId. On
        // any other page type the loading indicator shown by the button handler is simply
        // dismissed.
        if (pageItem.pageType == 142) {
            if (LoginScene.BIND_FOR_MIGRATE == loginData.scene) {
                request.withEmail(loginData.accountId).execute();
            } else {
                request.withEmailAlt(loginData.accountId).execute();
            }
        } else {
            LoadingManager.getInstance().dismiss();
        }
    }

    /**
     * Has the same callback handling as bindEmailForPassport but uses EmailRequest, with the call
     * chosen by page type. For example, entering an address on page 113 calls sendEmailMigrate
     * with that address.
     */
    private void bindEmail() {
        EmailRequest emailRequest = new EmailRequest(activity, SdkContext.getInstance().getGameId(), userInfo != null ? userInfo.userId : "", userInfo != null ? userInfo.token : "", new AccountCallback<TokenData>(activity, SdkContext.getInstance().getGameId(), loginData.scene) {
            // As in bindEmailForPassport, the loading indicator is dismissed before the activity
            // check, so it never stays on screen after a result arrives.
            @Override
            public void onLoginSuccess(String key, LoginInfo loginInfo) {
                LoadingManager.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                loginInfo.loginType = LoginType.GUEST;
                flowCallback.dispatch(new FlowCallback.LoginSuccessEvent(loginData.scene, key, loginInfo), loginData.getCallback());
            }

            @Override
            public void onErrorWithCode(int code, ErrorInfo info) {
                LoadingManager.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                DialogHelpers.AlertDialogBuilder.create(activity, info,
                        new DialogHelpers.DialogCallback() {
                            @Override
                            public void onConfirm() {
                            }
                        }).show();
            }

            @Override
            public void onError(ErrorInfo info) {
                LoadingManager.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                flowCallback.dispatch(new FlowCallback.LoginErrorEvent(loginData.scene, info), loginData.getCallback());
            }

            @Override
            public void onFailure(ErrorInfo info) {
                LoadingManager.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                flowCallback.dispatch(new FlowCallback.LoginErrorEvent(loginData.scene, info), loginData.getCallback());
            }

            @Override
            public void onSuccess(TokenData data) {
                // onSuccess does not check whether the activity is finishing before navigating.
                LoadingManager.getInstance().dismiss();
                onBindSucceeded();
            }
        });
        // Each page type maps to one EmailRequest call that takes the entered email, and 111 and
        // 112 share sendEmailSecondary. Types 141 and 142 split again on whether the scene is
        // BIND_FOR_MIGRATE. An unlisted type sends nothing and only hides the indicator, which
        // would otherwise stay up.
        switch (pageItem.pageType) {
            case 101:
                emailRequest.sendEmail(loginData.accountId).execute();
                break;
            case 111:
                emailRequest.sendEmailSecondary(loginData.accountId).execute();
                break;
            case 112:
                emailRequest.sendEmailSecondary(loginData.accountId).execute();
                break;
            case 113:
                emailRequest.sendEmailMigrate(loginData.accountId).execute();
                break;
            case 121:
                emailRequest.verifyTicket(loginData.accountId).execute();
                break;
            case 131:
                emailRequest.verifyCode(loginData.accountId).execute();
                break;
            case 142:
                if (LoginScene.BIND_FOR_MIGRATE == loginData.scene) {
                    emailRequest.verifyMigrate(loginData.accountId).execute();
                } else {
                    emailRequest.verifyMigrateSecondary(loginData.accountId).execute();
                }
                break;
            case 141:
                if (LoginScene.BIND_FOR_MIGRATE == loginData.scene) {
                    emailRequest.verifyEmail(loginData.accountId).execute();
                } else {
                    emailRequest.verifyPassport(loginData.accountId).execute();
                }
                break;
            default:
                LoadingManager.getInstance().dismiss();
        }
    }

    @Override
    public String getStatName() {
        if (userInfo == null) {
            return null;
        }
        String name = "";
        switch (pageItem.pageType) {
            case 101:
                name = "set_backup_email_enter";
                break;
            case 111:
                name = "modify_backup_email_enter";
                break;
            case 113:
                name = "modify_backup_email_change";
                break;
            case 121:
                name = "recover_enter";
                break;
            case 131:
                name = "unbind_backup_enter";
                break;
            case 142:
                if (LoginScene.BIND_FOR_UNBIND == loginData.scene) {
                    name = "unbind_verification";
                } else {
                    name = "generate_transfer_code_verification";
                }
                break;
        }
        return name;
    }

    @Override
    public boolean onBackPressed() {
        // On page types 141 and 142 with no account id, the press is not consumed and false is
        // returned. In that state the title-bar back button is also hidden.
        if (pageItem != null) {
            if (pageItem.pageType == 141 || pageItem.pageType == 142) {
                if (TextUtils.isEmpty(pageItem.accountId)) {
                    return false;
                }
            }
        }
        // In every other case the press is consumed. It goes to home or switch when that is the
        // recorded previous page, otherwise to security_email, the same choice the title-bar back
        // button makes.
        if (pageItem != null && pageItem.previousPage != null && (pageItem.previousPage.equals("home") || pageItem.previousPage.equals("switch"))) {
            navigator.navigate(pageItem.previousPage);
            return true;
        }
        navigator.navigate("security_email");
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // userInfo and hasPassport must be set before the tips switch below, because page 142
        // chooses its tip from them.
        ServiceFactory serviceFactory = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
        userInfo = serviceFactory.getLoginService().getUserInfo();
        if (userInfo != null) {
            AccountDetail detail = SdkContext.getSession().findAccount(userInfo.userId);
            hasPassport = detail != null && detail.isBound();
        }

        final View view = inflater.inflate(R.layout.netease_mpay_oversea__security_mail_input, container, false);
        final ImageView backButton = (ImageView) view.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (pageItem != null && pageItem.previousPage != null && (pageItem.previousPage.equals("home") || pageItem.previousPage.equals("switch"))) {
                    navigator.navigate(pageItem.previousPage);
                } else {
                    navigator.navigate("security_email");
                }
                // The return click is tracked after navigating, whichever target was chosen.
                EventTracker.getInstance().trackClick(backButton.getContext(), "return");
            }
        });
        // With no account id on the page item the title-bar back button is hidden, whatever the
        // page type.
        if (TextUtils.isEmpty(pageItem.accountId)) {
            backButton.setVisibility(View.GONE);
        }
        TextView title = (TextView) view.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        title.setText(pageItem.title);
        TextView tips = (TextView) view.findViewById(R.id.netease_mpay_oversea__tips);
        emailInput = (EditText) view.findViewById(R.id.netease_mpay_oversea__mail_input);
        editTexts.add(emailInput);
        StringBuilder stringBuilder = new StringBuilder();
        // Each page type sets its own hint and tips, and 101 and 113 join the setting tip and the
        // promise text with a newline. Type 112 has no case here, so it keeps the layout's default
        // hint and tips even though bindEmail handles it.
        switch (pageItem.pageType) {
            case 101:
                emailInput.setHint(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_setting_hint));
                tips.setText(stringBuilder.append(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_setting_tips)).append("\n").append(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_promise)).toString());
                break;
            case 113:
                emailInput.setHint(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_new_hint));
                tips.setText(stringBuilder.append(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_setting_tips)).append("\n").append(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_promise)).toString());
                break;
            case 111:
                emailInput.setHint(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                tips.setText(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_edit_email_tips));
                break;
            case 121:
                emailInput.setHint(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                // Type 121 picks its tip from the session bind count: 0 gives the plain retrieving
                // tip and any other count gives the with-bind tip.
                int cnt = SdkContext.getSession().getBindCount();
                if (cnt == 0) {
                    stringBuilder.append(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_tips));
                } else {
                    stringBuilder.append(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_with_bind_tips));
                }
                tips.setText(stringBuilder.toString());
                break;
            case 131:
                emailInput.setHint(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                tips.setText(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_unbind_email_tips));
                break;
            case 142:
                emailInput.setHint(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__lvu_input_email_hint));
                if (LoginScene.BIND_FOR_UNBIND == loginData.scene) {
                    // A user with NT_PASSPORT among their login types whose account detail is not
                    // bound gets the passport wording, in both the unbind and inherit scenes.
                    // Everyone else gets the email wording.
                    if (userInfo != null && userInfo.loginTypes.contains(LoginType.NT_PASSPORT) && !hasPassport) {
                        stringBuilder.append(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__security_verify_unbind_input_passport_hint));
                    } else {
                        stringBuilder.append(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__security_verify_unbind_input_email_hint));
                    }
                } else {
                    if (userInfo != null && userInfo.loginTypes.contains(LoginType.NT_PASSPORT) && !hasPassport) {
                        stringBuilder.append(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__inherit_verify_passport));
                    } else {
                        stringBuilder.append(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__inherit_verify_email));
                    }
                }
                tips.setText(stringBuilder.toString());
                break;
            case 141:
                emailInput.setHint(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                // Type 141 also replaces the title that was set from pageItem just above.
                title.setText(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__set_security_verify));
                tips.setText(stringBuilder.append(AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__security_verify_set_email_hint)).toString());
                break;
        }

        final TextView deleteView = (TextView) view.findViewById(R.id.netease_mpay_oversea__email_delete);
        // The delete control starts hidden. The text watcher below shows it only while the input
        // is non-empty.
        deleteView.setVisibility(View.GONE);
        deleteView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                emailInput.setText("");
            }
        });

        Button button = (Button) view.findViewById(R.id.netease_mpay_oversea__positive_button);
        button.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The hint doubles as the empty-input message, so that alert's text depends on the
                // page type chosen above.
                String mail = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(mail)) {
                    DialogHelpers.AlertDialogBuilder.create(activity, emailInput.getHint().toString()).show();
                } else if (!CommonUtils.isValidEmail(mail)) {
                    DialogHelpers.AlertDialogBuilder.create(activity, AppResources.getLocalizedString(activity, R.string.netease_mpay_oversea__safe_mail_format_error)).show();
                } else {
                    // loginData is replaced with one whose accountId is the trimmed email, keeping
                    // the scene and callback. Both bind methods read that field as the address to
                    // send, so this must happen before either is called.
                    loginData = new TransmissionData.LoginData(loginData.scene, mail, loginData.getCallback());
                    LoadingManager.getInstance().show(activity);
                    // bindEmailForPassport runs only on page 142 for NT_PASSPORT users whose
                    // account detail is not bound. A page-142 user who is bound, or any user
                    // without NT_PASSPORT, goes through bindEmail.
                    if (userInfo != null && userInfo.loginTypes.contains(LoginType.NT_PASSPORT) && pageItem.pageType == 142) {
                        if (hasPassport) {
                            bindEmail();
                        } else {
                            bindEmailForPassport();
                        }
                    } else {
                        bindEmail();
                    }
                }
                // The next click is tracked whether or not the address passed validation.
                EventTracker.getInstance().trackClick(button.getContext(), "next");
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tel = s != null ? s.toString() : "";
                updateDeleteVisibility(tel);
            }

            private void updateDeleteVisibility(String number) {
                if (!TextUtils.isEmpty(number)) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }
        });
        EventTracker.getInstance().trackView(emailInput, "enter_email");
        return view;
    }
}
