/*
 * Unchecked exception that carries an ApiError and a numeric errorCode, 10001 by default; the
 * nested network variant sets 10002 and forces the error to show as a dialog.
 */
package com.netease.ntunisdk.core.model;

public class ApiCallException extends RuntimeException {
    protected static final int ERR_DEFAULT = 10001;
    protected static final int ERR_NETWORK = 10002;

    private final ApiError error;

    public int errorCode;

    public ApiCallException(ApiError error) {
        this.error = error;
        this.errorCode = ERR_DEFAULT;
    }

    public ApiError getError() {
        return error;
    }

    public static final class ApiNetworkException extends ApiCallException {

        public ApiNetworkException(ApiError error) {
            super(error);
            errorCode = ERR_NETWORK;
            // Changes the caller's ApiError in place, so a null error fails here with a
            // NullPointerException.
            error.alertType = AlertType.DIALOG;
        }

    }

}
