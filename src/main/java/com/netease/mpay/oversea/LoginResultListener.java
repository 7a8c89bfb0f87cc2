package com.netease.mpay.oversea;

/** The result of a browser login (LoginFlowActivity): the login code, or why there is none. */
public interface LoginResultListener {
    void onSuccess(String code);

    void onFailure(String msg);
}
