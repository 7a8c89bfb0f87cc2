package com.netease.ntunisdk.base.callback;

/**
 * 登出回调
 */
public interface LogoutCallback {

    /**
     * 登出完成
     *
     * @param errorCode 错误码
     * @param msg       errormsg
     * @param ext       ext
     */
    void onLogoutDone(int errorCode, String msg, String ext);
}
