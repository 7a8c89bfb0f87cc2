/*
 * Plain holder for an HTTP status code and the raw response body bytes.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

public class Response {
    public int code;
    public byte[] content;

    public Response(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }
}
