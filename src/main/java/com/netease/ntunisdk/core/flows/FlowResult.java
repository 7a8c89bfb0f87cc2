/*
 * Outcome of a flow step: either success with data or failure with an ApiError, built only through
 * the two factories.
 */
package com.netease.ntunisdk.core.flows;

import com.netease.ntunisdk.core.model.ApiError;

public class FlowResult {
    private final boolean success;
    private final ApiError error;
    private final Object data;


    private FlowResult(boolean success, ApiError error, Object data) {
        this.error = error;
        this.success = success;
        this.data = data;
    }


    /**
     * Data is always null on failure.
     */
    public static FlowResult failure(ApiError error) {
        return new FlowResult(false, error ,null);
    }

    public static FlowResult success(Object data) {
        return new FlowResult(true, null,  data);
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public ApiError getError() {
        return error;
    }

    /**
     * 是否需要关闭当前界面
     * @return true 需要关闭当前界面
     */
    public boolean isCloseView() {
        return null != error && error.isCloseView();
    }

    /**
     * 是否需要登出账号
     * @return true 需要登出账号
     */
    public boolean isLogout() {
        return null != error && error.isLogout();
    }
}
