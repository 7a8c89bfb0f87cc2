package com.netease.mpay.oversea;

public interface ResultCallback<T> {

    default void onSuccess(T result) {
        onResult(new ApiResult<T>(result));
    }

    default void onFailed(int code, String message) {
        onResult(new ApiResult<T>(code, message));
    }

    /**
     * Cancellation reaches onFailed as ERR_CANCEL with an empty message.
     */
    default void onCancel() {
        onFailed(ErrorCode.ERR_CANCEL, "");
    }

    /** the three hooks above in one: a callback overrides either form */
    default void onResult(ApiResult<T> result) {
    }

}
