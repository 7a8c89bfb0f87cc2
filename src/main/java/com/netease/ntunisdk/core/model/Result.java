/*
 * Holds one call's outcome: success stores a payload, fail stores an error code and error object;
 * both set the flag, change this instance and return it for chaining.
 */
package com.netease.ntunisdk.core.model;

public final class Result<T> {

    public boolean success;

    public int errCode;

    public T data;

    public ApiError errData;

    public final Result<T> success(T t){
        this.success = true;
        this.data = t;
        return this;
    }

    public final Result<T> fail(int errCode, ApiError t){
        this.success = false;
        this.errCode = errCode;
        this.errData = t;
        return this;
    }
}
