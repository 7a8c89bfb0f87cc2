/*
 * Mutable holder of a response's status code, body and header map.
 */
package com.netease.mpay.oversea;

import java.util.HashMap;

public class HttpResponse {
    public int code;
    public String body;
    public HashMap<String, String> headers;
}
