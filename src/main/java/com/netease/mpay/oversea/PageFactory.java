package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.ui.TransmissionData;

/** The pages the email login opens (PageClassResolver names their classes). */
public class PageFactory {

    /** The email account's register page: the server's page of that step (the email channel's), back to the email login. */
    public static PageItem createRegisterPage(Activity activity, TransmissionData.LoginData loginConfig, EmailLoginHost host) {
        PageItem item = new PageItem("register", loginConfig.atUrl(SdkContext.getSession().getChannelUrl(LoginType.NT_EMAIL)));
        item.previousPage = host != null ? host.source : null;
        return item;
    }

    /**
     * The password reset: the account is found again through its email (the restore page, step 121, whose code
     * leads to setting a new password on the email channel's page), back to the email login.
     */
    public static PageItem createPasswordResetPage(Activity activity, String source, String email, String password,
                                                   TransmissionData.LoginData loginConfig, LoginCallback callback) {
        TransmissionData.LoginData data = new TransmissionData.LoginData(LoginScene.BIND_RESET_PWD, email,
                loginConfig != null ? loginConfig.getCallback() : null);
        data.url = SdkContext.getSession().getChannelUrl(LoginType.NT_EMAIL);
        PageItem item = new PageItem("restore_account", data);
        item.pageType = 121;
        item.previousPage = source;
        return item;
    }
}
