/*
 * Resolves the shown email once, when the view is built, so the buttons' visibility reflects that
 * moment. Each step button opens a PageItem that carries the login data, its page type and its own
 * label as title. Back always leads to the home page.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Page "security_email", the hub of the security email steps (EmailSecurityPage, which comes back here): the account's
 * backup email (the login answer's, else the kept account's) and its steps: set (101) when there is none, change (111)
 * and unlink (131) when there is one.
 */
public class SecurityEmailPage extends BaseAccountFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoginInfo login = SdkContext.getSession().getCallback();
        AccountInfo2 account = new ServiceFactory(activity, gameId).getLoginService().loadAccount();
        // An empty security email on the login answer counts as none and falls back to the kept
        // account's email. With neither, email is null, the tips text is empty and only the set
        // step shows.
        String email = login != null && !TextUtils.isEmpty(login.securityEmail) ? login.securityEmail
                : account != null ? account.email : null;
        View view = inflater.inflate(R.layout.netease_mpay_oversea__security_email, container, false);
        view.findViewById(R.id.netease_mpay_oversea__title_bar_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) view.findViewById(R.id.netease_mpay_oversea__title_bar_title)).setText(pageItem.title);
        ((TextView) view.findViewById(R.id.netease_mpay_oversea__tips)).setText(email);
        // The three calls split on the same test, so either the set step alone or the change and
        // unlink pair is visible, never both.
        bindStep(view, R.id.netease_mpay_oversea__safe_mail_set, "setting", 101, TextUtils.isEmpty(email));
        bindStep(view, R.id.netease_mpay_oversea__safe_mail_modify, "modify", 111, !TextUtils.isEmpty(email));
        bindStep(view, R.id.netease_mpay_oversea__safe_mail_unbind, "unbind", 131, !TextUtils.isEmpty(email));
        return view;
    }

    private void bindStep(View view, int id, final String page, final int pageType, boolean shown) {
        final TextView button = view.findViewById(id);
        // GONE rather than INVISIBLE, so a hidden step takes no room in the layout.
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PageItem step = new PageItem(page, loginData);
                step.pageType = pageType;
                // The button's label becomes the step page's title, so relabelling a button also
                // renames the page it opens.
                step.title = button.getText().toString();
                navigator.open(step);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as handled; the page goes home instead of one step
        // back.
        navigator.navigate("home");
        return true;
    }
}
