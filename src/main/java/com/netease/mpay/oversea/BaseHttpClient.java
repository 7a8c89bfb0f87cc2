/*
 * Base for HTTP transports. Subclasses perform a request given a method code, URL, headers, body,
 * DNS resolution result and both timeouts, and can map SSL failures through convertSslException.
 */
package com.netease.mpay.oversea;

import com.netease.mpay.httpdns.ResolveDnsResult;

import java.util.HashMap;

import javax.net.ssl.SSLException;

public abstract class BaseHttpClient {

    protected abstract HttpResponse execute(int method, String url, HashMap<String, String> headers, byte[] body,
                                            ResolveDnsResult dnsResult, int connectTimeout, int readTimeout)
            throws HttpRequestErrors.RequestException;

    /**
     * Wraps the SSL error message under request error code 8.
     */
    protected HttpRequestErrors.RequestException convertSslException(SSLException e) {
        return new HttpRequestErrors.RequestException(8, e.getMessage());
    }
}
