/*
 * Passport login channel: login reports success at once with null values and leaves the sign-in
 * itself to the web page.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.ThirdApi;

/**
 * 网易通行证 登录：在网页里完成，渠道这边无需 SDK。
 */
public class PassportApi extends ThirdApi {
    @Override
    public LoginType getLoginType() {
        return LoginType.NT_PASSPORT;
    }

    @Override
    public void login(Activity activity, boolean switchAccount) {
        callback.onSuccess(null, null, null);
    }
}
