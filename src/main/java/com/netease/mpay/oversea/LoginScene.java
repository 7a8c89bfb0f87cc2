package com.netease.mpay.oversea;

import java.io.Serializable;

/**
 * 登录场景: value 为场景名, code 为发起它的场景名
 */
public class LoginScene implements Serializable {
    public static final LoginScene LOGIN = new LoginScene("login");
    public static final LoginScene LOGIN_BIND = new LoginScene("login_bind");
    public static final LoginScene SWITCH_ACCOUNT = new LoginScene("switch_account");
    public static final LoginScene BIND_USER = new LoginScene("bind_user");
    public static final LoginScene BIND_FOR_MIGRATE = new LoginScene("bind_for_migrate");
    public static final LoginScene BIND_FOR_UNBIND = new LoginScene("bind_for_unbind");
    public static final LoginScene BIND_RESET_PWD = new LoginScene("bind_reset_pwd");
    public static final LoginScene BIND_WITH_TICKET = new LoginScene("bind_with_ticket");
    public static final LoginScene PASSPORT_ANONYMOUS_UPDATE = new LoginScene("passport_anonymous_update");
    public static final LoginScene QUICK_LOGIN_BIND = new LoginScene("quick_login_bind");
    public static final LoginScene API_BIND = new LoginScene("api_bind");
    public static final LoginScene DYNAMIC_WEB = new LoginScene("dynamic_web");
    public static final LoginScene INHERIT_LOGIN = new LoginScene("inherit_login");
    public static final LoginScene SET_SECOND_PWD = new LoginScene("set_second_pwd");
    public static final LoginScene LOGIN_REGISTER_LVU = new LoginScene("login_register_lvu");
    public static final LoginScene REFRESH = new LoginScene("refresh");

    public final String value;
    public final String code;

    private LoginScene(String value) {
        this(value, value);
    }

    private LoginScene(String value, String code) {
        this.value = value;
        this.code = code;
    }

    /** a quick-login bind runs on a local login record (its accountId) instead of the current account */
    public static boolean isQuickLogin(LoginScene scene) {
        return scene != null && QUICK_LOGIN_BIND.value.equals(scene.value);
    }

    /** 绑定等场景不能直接使用本地或可信账号 */
    public static boolean isRestricted(LoginScene scene) {
        return scene != null && !LOGIN.value.equals(scene.value) && !SWITCH_ACCOUNT.value.equals(scene.value);
    }

    /** the login scenes (a fresh login, a switch): their getting of the token is traced */
    public static boolean isTraceable(LoginScene scene) {
        return scene != null && !isRestricted(scene);
    }

    public static boolean usesAccountRecord(LoginScene scene) {
        return isQuickLogin(scene);
    }

    /** scenes logged in behind another screen: inherit, password reset, second password */
    public static boolean isSilent(LoginScene scene) {
        return scene != null && (INHERIT_LOGIN.value.equals(scene.value) || BIND_RESET_PWD.value.equals(scene.value)
                || SET_SECOND_PWD.value.equals(scene.value));
    }

    /** every scene but a fresh login runs on the current account */
    public static boolean isAccountRequired(LoginScene scene) {
        return scene != null && !LOGIN.value.equals(scene.value);
    }

    public String name() {
        return value;
    }

    public LoginScene derive(String code) {
        return new LoginScene(value, code);
    }
}
