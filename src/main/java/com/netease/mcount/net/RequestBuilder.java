/*
 * Holds the settings that HttpRequests.send unpacks into a requester call. Timeouts default to 30
 * seconds and HTTP DNS is enabled unless changed; the setters return the builder for chaining.
 */
package com.netease.mcount.net;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestBuilder {

    protected String url;
    protected ArrayList<NameValue> data;
    protected int method;
    /**
     * Sent as the request headers by HttpRequests.
     */
    protected HashMap<String, String> params;
    protected int connectTimeout;
    protected int readTimeout;
    /**
     * Passed to the requester as httpDnsEnabled; no setter in this class changes it.
     */
    protected boolean enabled;

    public RequestBuilder(int method, String url,
            HashMap<String, String> headers, ArrayList<NameValue> nvp) {
        this.url = url;
        this.data = nvp;
        this.method = method;
        this.params = headers;
        // 默认值
        this.connectTimeout = 30000;
        this.readTimeout = 30000;
        this.enabled = true;
    }

    public RequestBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public RequestBuilder setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }
}
