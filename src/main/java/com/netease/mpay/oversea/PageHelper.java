package com.netease.mpay.oversea;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.oversea.ui.TransmissionData;

/** The order of the security email pages. */
public class PageHelper {

    /**
     * The page after an email step (the code has been sent to the email): the code page ("security_input_code"),
     * for the same step and email, at the flow's web address (the step's entry holds it) with the email and page type;
     * none after a page that is no email step.
     */
    public static PageItem findPage(PageItem current, TransmissionData.LoginData loginData) {
        if (current == null || current.pageType == 0 || loginData == null) {
            return null;
        }
        if (TextUtils.isEmpty(loginData.url) && !TextUtils.isEmpty(current.getUrl())) {
            // the server's page checks the code of this email and step
            loginData.url = Uri.parse(current.getUrl()).buildUpon().appendQueryParameter("email", loginData.accountId)
                    .appendQueryParameter("page_type", String.valueOf(current.pageType)).build().toString();
        }
        PageItem next = new PageItem("security_input_code", loginData);
        next.pageType = current.pageType;
        next.previousPage = current.id;
        next.backTarget = current.backTarget;
        return next;
    }
}
