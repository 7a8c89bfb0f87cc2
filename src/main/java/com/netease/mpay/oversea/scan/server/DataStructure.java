/*
 * Carries a request's outcome from the background step to the callback. success and fail set their
 * own fields and return the same instance, leaving the other fields untouched.
 */
package com.netease.mpay.oversea.scan.server;

import com.netease.mpay.oversea.scan.server.modules.ApiError;

public class DataStructure {

    public static final class StInfo<T> {
        public boolean success;


        public T data;

        public int errCode;

        public ApiError errData;

        public StInfo<T> success(T data) {
            this.success = true;
            this.data = data;

            return this;
        }

        public StInfo<T> fail(int errCode, ApiError e) {
            this.success = false;
            this.errCode = errCode;
            this.errData = e;

            return this;
        }
    }
}
