/*
 * An exception carrying a login error code, plus static helpers that turn server codes into login
 * codes and sort them into classes. The constructor without a code uses 10001, the same fallback
 * that mapErrorCode returns for any unlisted code.
 */
package com.netease.mpay.oversea;

public class LoginErrorCodes extends ApiException {

    public LoginErrorCodes(int errorCode, ErrorInfo errorInfo){
        super(errorInfo);
        // Overwrites the errorCode field of ApiException after the base constructor has run.
        this.errorCode = errorCode;
    }

    public LoginErrorCodes(ErrorInfo errorInfo){
        super(errorInfo);
        this.errorCode = 10001;
    }

    /**
     * The first matching branch wins. Examples: 2002 → 10005, 110 → 10013, 104 → 10001 (unlisted).
     * The function is not idempotent: 102 → 10002, and mapping that again gives 10004.
     */
    public static int mapErrorCode(int errorCode) {
        if (errorCode == 10002) {
            return 10004;
        } else if (errorCode == 102 || errorCode == 5000 || errorCode == 106) {
            return 10002;
        } else if (isErrorCode100Or2002(errorCode)) {
            return 10005;
        } else if (isErrorCode110(errorCode)) {
            return 10013;
        } else if (errorCode == 107) {
            return 10011;
        } else if (errorCode == 108) {
            return 10012;
        } else if (errorCode == 109) {
            return 10014;
        } else if (errorCode == 114){
            return 10020;
        } else if (errorCode == 7999){
            return 10015;
        } else if (errorCode == 7004){
            return 10016;
        } else if (errorCode == 4101){
            return 10019;
        } else if (errorCode == 4108){
            return 10022;
        } else if (errorCode == 2015) {
            return 10017;
        }
        return 10001;
    }

    /**
     * Same result as mapErrorCode for every input.
     */
    public static int mapCode(int errorCode) {
        return mapErrorCode(errorCode);
    }

    /** the stored login is stale: log in again */
    public static boolean isRetryable(int errCode) {
        // True for 100, 2002 and 104.
        return isErrorCode100Or2002(errCode) || isErrorCode104(errCode);
    }

    /** the account may not log in */
    public static boolean isBlocking(int errCode) {
        // True for 110, 2003, 2006, 2007 and 2008.
        return isErrorCode110(errCode) || isErrorCode2003Or2006Or2008(errCode) || isErrorCode2007(errCode);
    }

    public static boolean isErrorCode110(int errCode){
        return errCode == 110;
    }

    public static boolean isErrorCode2007(int errCode){ return errCode == 2007; }

    public static boolean isErrorCode2002(int errCode){ return errCode == 2002; }

    public static boolean isErrorCode104(int errCode) { return errCode == 104; }

    public static boolean isErrorCode100Or2002(int errCode) {
        return errCode == 100 || isErrorCode2002(errCode);
    }

    public static boolean isErrorCode2003Or2006Or2008(int errCode){
        return 2003 == errCode ||
                2006 == errCode ||
                2008 == errCode;
    }

    public static boolean isErrorCode100(int errCode) {
        return 100 == errCode;
    }
}
