/*
 * Mutable holder for a fetched response: status and reason, url and location, headers, and the
 * body stream with its MIME type and encoding.
 */
package com.netease.mpay.httpdns;

import java.io.InputStream;
import java.util.HashMap;

public final class ResponseData {
    public int statusCode;
    public String reason;
    public String url;
    public String location;
    public HashMap<String, String> headers;
    public InputStream data;
    public String mimeType;
    public String encoding;

    public ResponseData() {
    }
}
