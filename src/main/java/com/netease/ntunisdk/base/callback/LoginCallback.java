package com.netease.ntunisdk.base.callback;

/**
 * 登录回调
 */
public interface LoginCallback {
    /**
     * 登录完成
     *
     * @param retCode 结果码
     * @param msg     消息
     * @param ext     ext
     */
    void onLoginDone(int retCode, String msg, String ext);
}
