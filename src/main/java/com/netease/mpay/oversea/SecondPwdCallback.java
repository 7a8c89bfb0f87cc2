/*
 * A String callback that also reports when the user logs out.
 */
package com.netease.mpay.oversea;

public abstract interface SecondPwdCallback extends Callback<String> {
    public abstract void onUserLogout();
}
