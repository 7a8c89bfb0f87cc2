/*
 * Result codes the SDK reports to callers: 1000s for login and session flow, 1100 for logout,
 * 2000s for payment outcomes, 3000s for API calls that need a login or binding, 4000s for links
 * and accounts, and 9999 for unknown errors. The fields are static but not final, so they are not
 * compile-time constants; callers can compare against them but cannot use them as switch case
 * labels.
 */
package com.netease.mpay.oversea;

/**
 * 接口错误码
 */
public final class ErrorCode {
    /**
     * 用户取消
     */
    public static int ERR_CANCEL = 1000;
    /**
     * 网络错误
     */
    public static int ERR_NETWORK = 1001;
    /**
     * 登录失败
     */
    public static int ERR_LOGIN_FAILED = 1002;
    /**
     * 调用登录接口失败
     */
    public static int ERR_LOGIN_API_FAILED = 1003;

    /**
     * 关闭用户中心
     */
    public static int CLOSE_USER_CENTER = 1004;

    /**
     * Declaration order doesn't follow numeric order (these sit above 1006 and 1007, and no field
     * holds 1005), so check the values before choosing a new code.
     */
    public static int ENTER_GREEN_GAME = 1008;
    public static int ERROR_LVU = 1009;
    public static int ERROR_LVU_REGISTERED = 1010;

    /**
     * 需要登录
     */
    public static int ERR_REQUIRE_LOGIN = 1006;
    /**
     * 登陆类型不支持
     */
    public static int ERR_NOT_SUPPORT_TYPE = 1007;

    /**
     * 登出失败
     */
    public static int ERR_LOGOUT = 1100;

    /**
     * 调用接口时没有登录
     */
    public static int ERR_API_NOT_LOGIN = 3001;

    /**
     * 调用接口时未绑定
     */
    public static int ERR_API_NOT_BOUND = 3002;

    /**
     * 用户账号发生变更
     */
    public static int ERR_API_ACCOUNT_CHANGED = 3003;

    /**
     * 调用接口登录失败
     */
    public static int ERR_API_LOGIN_FAILED = 3004;

    /**
     * 当前游戏不支持该接口
     */
    public static int ERR_API_NOT_SUPPORT = 3005;

    /**
     * 不支持链接
     */
    public static int ERR_NOT_SUPPORT_LINK = 4001;


    /**
     * 没有可用账号
     */
    public static int ERR_NO_ACCOUNTS = 4002;

    /**
     * 未知错误
     */
    public static int ERR_UNKNOWN = 9999;

    /**
     * 支付成功
     */
    public static int PAY_SUCCESS = 2000;

    /**
     * 支付失败
     */
    public static int PAY_FAILED = 2001;

    /**
     * 支付取消
     */
    public static int PAY_CANCEL = 2002;

    /**
     * 支付结果确认中
     */
    public static int PAY_UNKNOWN = 2003;
}
