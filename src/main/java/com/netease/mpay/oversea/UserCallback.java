package com.netease.mpay.oversea;

/**
 * The result of a screen the SDK opens for a page (e.g. the verification before an unbind): the user on success,
 * else the code and message of the failure.
 */
public interface UserCallback<T> {
    void onResult(ApiResult<T> result);
}
