/*
 * Login channel of type INHERIT that does no third-party work: both login methods report success
 * at once, with null id, token and extras.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.ThirdApi;

import java.util.ArrayList;

public class InheritLoginChannel extends ThirdApi {
    @Override
    public LoginType getLoginType() {
        return LoginType.INHERIT;
    }

    @Override
    public void login(Activity activity, boolean switchAccount) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public void login(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<NameValue> buildParams(String channelId, String extraData) {
        // Returns null rather than an empty list, so this channel adds no login parameters.
        return null;
    }
}
