/*
 * Maps a page key to the fully qualified name of the class that shows it, by comparing the key
 * against a fixed set of strings in order. Several keys share one class, and any key not listed
 * falls back to the generic page. The key must not be null, since equals is called on it.
 */
package com.netease.mpay.oversea;

public class PageClassResolver {
    public static String getPageClassName(String page) {
        if (page.equals("home")) {
            return UserCenterFragment.class.getName();
        } else if (page.equals("switch")) {
            return AccountSwitchPage.class.getName();
        } else if (page.equals("new_game")) {
            return NewGamePage.class.getName();
        } else if (page.equals("bind")) {
            return AccountBindFragment.class.getName();
        } else if (page.equals("navigation")) {
            return NavigationPage.class.getName();
        } else if (page.equals("loading")) {
            return LoadingFragment.class.getName();
        } else if (page.equals("security_email")) {
            return SecurityEmailPage.class.getName();
        } else if (page.equals("restore_account") ||
                page.equals("setting") ||
                page.equals("unbind") ||
                page.equals("security_input_mail") ||
                page.equals("modify")) {
            // restore_account, setting, unbind, security_input_mail and modify all open the same
            // email security page.
            return EmailSecurityPage.class.getName();
        } else if (page.equals("email_update")) {
            return EmailUpdatePage.class.getName();
        } else if (page.equals("security_input_code")) {
            return SecurityCodePage.class.getName();
        } else if (page.equals("security_result")) {
            return SecurityResultPage.class.getName();
        } else if (page.equals("restore_set_pwd")) {
            return RestorePasswordPage.class.getName();
        } else if (page.equals("lvu_age_stage")) {
            return AgeStagePage.class.getName();
        } else if (page.equals("lvu_person_info")) {
            return PersonInfoPage.class.getName();
        } else if (page.equals("email_login")) {
            return EmailLoginPage.class.getName();
        }

        // Unknown keys, such as "about", resolve to the generic page rather than failing.
        return GenericPage.class.getName();
    }
}
