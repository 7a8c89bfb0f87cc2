/*
 * Mutable holder for an HTTP reply's status code, raw body and headers.
 */
package com.netease.mpay.httpdns;

import java.util.HashMap;

public final class HttpResponse {
    public int statusCode;
    public byte[] body;
    public HashMap<String, String> headers;

    public HttpResponse() {
    }
}
