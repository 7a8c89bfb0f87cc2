/*
 * A minimal result wrapper that holds either a payload with a fixed success state or an error code
 * and message without a payload.
 */
package com.netease.mpay.oversea;

public class ApiResult<T> {

    private boolean success;
    private int code;
    private String message;
    private T data;

    /**
     * Success form: success is true, code is 0 and message is "success", so callers can test
     * either isSuccess() or code == 0.
     */
    public ApiResult(T data) {
        this.data = data;

        success = true;
        code = 0;
        message = "success";
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Failure form: data stays null and success is false, whatever code is given, including 0.
     */
    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
        this.success = false;
    }
}
