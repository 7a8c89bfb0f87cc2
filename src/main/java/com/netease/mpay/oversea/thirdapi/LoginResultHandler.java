package com.netease.mpay.oversea.thirdapi;

/**
 * LINE Game 登录结果的接收者：LineGameLoginActivity 结束时通知它。
 */
public class LoginResultHandler {
    public static LineGameLoginActivity.LoginResultListener listener;
}
