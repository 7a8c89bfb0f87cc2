/*
 * Describes a failed call with an SDK-side code, a separate apiCode, a reason text, a way to
 * present it, an optional verify URL and a list of bound types. Every constructor chains down to
 * the six-argument one. The shorter forms default code to ERR_LOGIN_FAILED and apiCode to code,
 * and they pick NO_ALERTER for an empty or null reason and DIALOG otherwise. The is-checks and
 * couldRetry compare code, except isLoginConflict, which passes apiCode to ServerCode.
 */
package com.netease.ntunisdk.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiError implements Serializable {

    /**
     * These reuse ApiCallException's 10001 and 10002, so an ApiCallException.errorCode can be
     * compared directly with them.
     */
    public static final int ERR_LOGIN_FAILED = ApiCallException.ERR_DEFAULT;
    public static final int ERR_RETRY = ApiCallException.ERR_NETWORK;
    public static final int ERR_CANCEL = 10003;
    /**
     * 10004 is distinct from ERR_RETRY's 10002: a Request network failure builds code 10004, so
     * isNetError returns true while couldRetry returns false.
     */
    public static final int ERR_NETWORK = 10004;
    public static final int ERR_LOGOUT = 10005;
    public static final int ERR_FORBIDDEN = 10006;
    public static final int ERR_CLOSE_VIEW = 10007;
    public static final int ERR_ACCOUNT_NOT_EXIST = 10008;
    public static final int ERR_DELETE_ACCOUNT = 10009;

    public static final int ERR_API_LOGIN_FAILED = 10011;
    public static final int ERR_API_LOGIN_CANCEL = 10012;
    public static final int ERR_API_SERVICE = 10013;
    public static final int ERR_API_SERVICE_NEED_UPDATE = 10014;
    public static final int ERR_API_SERVICE_DISABLE = 10015;
    public static final int ERR_API_PAY_FAILED = 10016;
    public static final int ERR_API_PAY_CANCEL = 10017;

    public static final int ERR_API_QUICK_LOGIN_ACCOUNT_ERROR = 10021;
    public static final int ERR_API_QUICK_LOGIN_DISABLE = 10022;

    /**
     * sdk返回的错误码
     */
    private int code;

    /**
     * The -1 start value never survives, because every constructor ends in the six-argument one,
     * which assigns apiCode.
     */
    private int apiCode = -1;
    private final String reason;
    public String verifyUrl;

    public AlertType alertType;

    /**
     * Never null, and the constructor copies elements out of the caller's list, so later changes
     * to that list do not reach this error.
     */
    public ArrayList<Integer> boundTypes = new ArrayList<>();

    public ApiError(String reason) {
        this(ERR_LOGIN_FAILED, reason);
    }

    public ApiError() {
        this((String)null);
    }

    public ApiError(int code, String reason) {
        this(code, reason, code);
    }

    public ApiError(int code, String reason, int apiCode) {
        // For example, new ApiError("timeout") gives code 10001, apiCode 10001 and DIALOG, while
        // new ApiError() has a null reason and so gets NO_ALERTER.
        this(code, reason, apiCode, TextUtils.isEmpty(reason) ? AlertType.NO_ALERTER : AlertType.DIALOG, null, null);
    }

    public ApiError(int code, String reason, int apiCode, AlertType alertType, String verifyUrl, ArrayList<Integer> boundTypes) {
        this.code = code;
        this.apiCode = apiCode;
        this.reason = reason;
        this.alertType = alertType;
        this.verifyUrl = verifyUrl;
        if (boundTypes != null) {
            this.boundTypes.addAll(boundTypes);
        }
    }

    public boolean couldRetry() {
        return code == ERR_RETRY;
    }

    public int getCode() {
        return code;
    }

    public int getApiCode() {
        return apiCode;
    }

    public void setApiCode(int apiCode) {
        this.apiCode = apiCode;
    }

    public String getReason() {
        return reason;
    }

    public boolean isCancel() {
        return code == ERR_CANCEL;
    }

    public boolean isLogout() {
        return code == ERR_LOGOUT;
    }

    public boolean isNetError() {
        return code == ERR_NETWORK;
    }

    public boolean isAccountNotExist() {
        return code == ERR_ACCOUNT_NOT_EXIST;
    }

    public boolean isCloseView() {
        return code == ERR_CLOSE_VIEW;
    }

    public boolean isAccountDelete() {
        return code == ERR_DELETE_ACCOUNT;
    }

    public boolean isLoginConflict() {
        return ServerCode.isLoginConflict(apiCode);
    }

    public void setCode(int code) {
        this.code = code;
    }
}
