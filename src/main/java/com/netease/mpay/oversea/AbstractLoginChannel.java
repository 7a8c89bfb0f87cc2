/*
 * Declares what a login channel adds on top of ThirdApi: an availability check, a login that
 * returns an AccountInfo3 through a callback, and a debug switch.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.ThirdApi;

public abstract class AbstractLoginChannel extends ThirdApi {

    public abstract boolean isAvailable();

    public abstract void login(Activity activity, final ResultCallback<AccountInfo3> callback);

    public abstract void setDebugMode(boolean enable);
}
