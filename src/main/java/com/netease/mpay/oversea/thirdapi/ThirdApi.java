/*
 * Base class of a third-party login channel. A subclass supplies the login type and the login
 * itself and reports the outcome through the public callback field, which must be set before login
 * is called. The parameter hooks return null unless a subclass overrides them.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.LoginCallback;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.NameValue;

import java.util.ArrayList;

/**
 * 第三方登录渠道：login 的结果交给 callback，getExtra 给出登录请求的附加参数。
 */
public abstract class ThirdApi {
    public LoginCallback callback;

    public abstract LoginType getLoginType();

    public void login(Activity activity) {
        login(activity, false);
    }

    /**
     * A switchAccount of true asks the channel to let the user pick another account; the
     * one-argument login passes false.
     */
    public abstract void login(Activity activity, boolean switchAccount);

    /** runs the channel's preparation, then logs in */
    public void login(Activity activity, Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
        login(activity);
    }

    /**
     * The default null means the channel adds no parameters.
     */
    public ArrayList<NameValue> buildParams(String channelId, String extraData) {
        return null;
    }

    public ArrayList<NameValue> getAccounts(String channelId, String extraData) {
        return null;
    }

    /**
     * Goes through buildParams, so a subclass that overrides only buildParams also changes what
     * getExtra returns.
     */
    public ArrayList<NameValue> getExtra(Activity activity, String channelId, String extraData) {
        return buildParams(channelId, extraData);
    }
}
