package com.netease.mpay.oversea;

/**
 * The result of a login asked for by a page (QrLoginPage): the user, or the code and message of why there is none.
 */
public interface UserCallback<T> {
    void onResult(ApiResult<T> result);
}
