/*
 * PlayStation Network login entry that does no real sign-in. Both login calls report success at
 * once with null values, it offers no account list, and it identifies itself as LoginType.PSN.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import java.util.ArrayList;

import com.netease.mpay.oversea.thirdapi.ThirdApi;

public class PsnThirdPartyLogin extends ThirdApi {
    @Override
    public ArrayList<NameValue> getAccounts(String servicePhoneNumber, String userId) {
        return null;
    }

    @Override
    public void login(Activity activity) {
        // The inherited callback must already be set, since it is called without a null check.
        callback.onSuccess(null, null, null);
    }

    @Override
    public void login(Activity activity, boolean obtainUserId) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.PSN;
    }
}
