/*
 * Lists the two HTTP methods, each carrying its request-line name as text.
 */
package com.netease.ntunisdk.core.network;

public enum UrlMethod {
    GET("GET"),
    POST("POST");

    public final String methodName;

    UrlMethod(String methodName) {
        this.methodName = methodName;
    }
}
