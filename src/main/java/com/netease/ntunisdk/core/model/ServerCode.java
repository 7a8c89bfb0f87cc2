/*
 * Defines server error codes and maps them onto the error codes handed to callers, with predicates
 * for the logout, expired-device, login-conflict and account-deletion codes.
 */
package com.netease.ntunisdk.core.model;

public class ServerCode {

    protected static final long serialVersionUID = -4535825185648137466L;

    protected static final int ERR_LOGOUT = 100;

    protected static final int ERR_BIND_FAILED = 101;

    protected static final int ERR_EXTERNAL = 102;

    protected static final int ERR_PARAMS = 1000;
    public static final int ERR_RECEIPT = 1001;

    protected static final int ERR_GAME_NOT_EXISTS = 2001;

    protected static final int ERR_DEVICE_ID_EXPIRED = 2002;
    protected static final int ERR_ROLE_NULL = 2003;
    protected static final int ERR_ACCOUNT_CHANGED = 2007;
    protected static final int ERR_NEW_ACCOUNT_NO_LOGIN = 2008;

    public static final int ERR_SECOND_VERIFY = 4000;

    protected static final int ERR_LOGIN_CONFLICT = 104;

    protected static final int ERR_EXTERNAL_TOKEN_EXPIRED = 106;
    protected static final int ERR_QUICK_LOGIN_ACCOUNT_CHANGED = 107;
    protected static final int ERR_QUICK_LOGIN_DISABLE = 108;
    protected static final int ERR_SERVER = 5000;

    /**
     * 角色已经存在
     **/
    protected static final int ERR_ROLE_EXIST = 2006;

    protected static final int ERR_DELETE_ACCOUNT = 3101;

    // 请关注是否需要新错误码
    public static int covertApiErrorCode(int code) {
        switch (code) {
            case ERR_SERVER:
            case ERR_EXTERNAL_TOKEN_EXPIRED:
            case ERR_EXTERNAL:
            case ERR_PARAMS:
                return 10002;
            // A raw 10002 is remapped to 10004, which keeps it distinct from the 10002 produced
            // above for server, external, token-expired and parameter errors.
            case 10002:
                return 10004;
            case ERR_ROLE_NULL:
                return 10008;
            case ERR_QUICK_LOGIN_ACCOUNT_CHANGED:
                return 10021;
            case ERR_QUICK_LOGIN_DISABLE:
                return 10022;
            case ERR_DELETE_ACCOUNT:
                return 10009;
            default:
                break;
        }
        if (isLogout(code) || isDeviceValid(code)) {
            return 10005;
        }
        return 10001;
    }

    public static boolean isLogout(int code) {
        return code == ERR_LOGOUT;
    }

    /**
     * True only for 2002, the expired-device code, which the mapping above turns into 10005.
     */
    public static boolean isDeviceValid(int code) {
        return code == ERR_DEVICE_ID_EXPIRED;
    }

    public static boolean isLoginConflict(int code) {
        return code == ERR_LOGIN_CONFLICT;
    }

    public static boolean isDeleteAccount(int code){
        return code == ERR_DELETE_ACCOUNT;
    }
}
