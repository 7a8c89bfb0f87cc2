/*
 * A startable rule; attachActivity returns a Rule, so a call to start can be chained onto it.
 */
package com.netease.mpay.oversea.auth;

import android.app.Activity;

public interface Rule {

    Rule attachActivity(Activity activity);
    void start();

}
