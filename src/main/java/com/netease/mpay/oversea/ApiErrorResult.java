/*
 * Carries one integer error code as a BaseData result.
 */
package com.netease.mpay.oversea;

public class ApiErrorResult extends BaseData {
    public int errorCode;

    public ApiErrorResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
