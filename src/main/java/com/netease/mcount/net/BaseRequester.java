/*
 * Turns a request description into bytes and a final URL, then hands them to the subclass's
 * execute for transport. Both request overloads first check connectivity through RequestUtils, so
 * an offline device fails with NO_NETWORK_ERROR before any encoding happens. The form overload
 * encodes name-value pairs as a UTF-8 body for method 1 or as a query string for method 0. The raw
 * overload always posts with HTTP DNS enabled. The application context is static and shared by
 * every instance; init sets it and also starts HTTP DNS through the subclass hook.
 */
package com.netease.mcount.net;

import android.content.Context;

import com.netease.mcount.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseRequester {

    /**
     * Error codes carried by HttpRequests.RequestException. getDescription maps most of them to
     * text, and only NO_NETWORK_ERROR makes isRetryable return false.
     */
    public static final int NO_NETWORK_ERROR = 11;

    public static final int ILLEGAL_PARAM_ERROR = 9;

    public static final int UNSUPPORTED_ENCODING_ERROR = 1;

    public static final int SERVER_ERROR = 2;

    public static final int SERVER_READ_ERROR = 3;

    public static final int CLIENT_PROTOCOL_ERROR = 4;

    public static final int INVALID_REQ_METHOD_ERROR = 5;

    public static final int NO_PEER_CERT = 6;

    public static final int UNKNOWN_ERROR = 12;

    /**
     * Static, so a requester created later still sees the context stored by init; HttpRequests
     * builds a fresh requester for each call.
     */
    protected static Context appContext;

    protected abstract HttpRequests.Response2 execute(int httpMethod,
            String url, HashMap<String, String> headers, byte[] body,
            int connectTimeout, int readTimeout, boolean httpDnsEnabled) throws HttpRequests.RequestException;

    private void checkNetwork() throws HttpRequests.RequestException {
        if(!RequestUtils.isNetworkAvailable(appContext)) {
            CommonUtil.log("\n\nresp.content : error -  NO_NETWORK_ERROR");
            throw new HttpRequests.RequestException(NO_NETWORK_ERROR, "");
        }
    }
    /**
     * POST 时将 data 编码为请求体，GET 时拼接为查询参数
     */
    public HttpRequests.Response2 request(int method, String url,
            HashMap<String, String> headers, ArrayList<NameValue> data,
                                          int connectTimeout, int readTimeout, boolean httpDnsEnabled) throws HttpRequests.RequestException {

        checkNetwork();
        byte[] body = null;
        // Method 1 is POST and 0 is GET, matching the switch in UrlRequester.execute. A null or
        // empty data list leaves body null.
        if (method == 1) {
            if (null != data && data.size() > 0) {
                try {
                    body = encodeBody(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new HttpRequests.RequestException(UNSUPPORTED_ENCODING_ERROR,
                            e.getMessage());
                }
            }
        } else if (method == 0) {
            if (null != data && data.size() > 0) {
                if (url.contains("?")) {
                    throw new HttpRequests.RequestException(CLIENT_PROTOCOL_ERROR,
                            "data and query string are exclusive in GET method");
                }
                String query = RequestUtils.encodeParams(data);
                url = url + "?" + query;
            }
        } else {
            throw new HttpRequests.RequestException(INVALID_REQ_METHOD_ERROR,
                    method + " is not a valid request method");
        }
        return execute(method, url, headers, body, connectTimeout, readTimeout, httpDnsEnabled);
    }

    /**
     * 以 POST 方式发送 data，非 byte[] 的数据按 UTF-8 字符串发送
     */
    public HttpRequests.Response2 request(String url,
            HashMap<String, String> headers, Object data, int connectTimeout, int readTimeout)
            throws HttpRequests.RequestException {
        checkNetwork();

        byte[] body = toBytes(data);
        // Always method 1 (POST) with DNS resolution on; this overload has no per-request switch
        // for either.
        return execute(1, url, headers, body, connectTimeout, readTimeout, true);
    }

    /**
     * A byte array is passed through as is, any other non-null object is sent as the UTF-8 bytes
     * of its toString, and null gives a null body.
     */
    private static byte[] toBytes(Object data) throws HttpRequests.RequestException {
            if (data instanceof byte[]) {
                return (byte[]) data;
            } else if (null != data) {
                try {
                    return RequestUtils.readAll(new ByteArrayInputStream(data.toString().getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    throw new HttpRequests.RequestException(UNSUPPORTED_ENCODING_ERROR,
                            e.getMessage());
                } catch (IOException e) {
                    throw new HttpRequests.RequestException(CLIENT_PROTOCOL_ERROR,
                            e.getMessage());
                }
            } else {
                return null;
            }
    }

    private byte[] encodeBody(ArrayList<NameValue> data, String charsetName) throws UnsupportedEncodingException {
        String body = RequestUtils.encodeParams(data, charsetName);
        return body.getBytes(charsetName);
    }

    public final void init(Context context, String appId) {
        // A null context leaves the previous static context in place, but initHttpDns still runs.
        // When getApplicationContext yields null, the given context is kept instead.
        if(context!=null) {
            appContext = context.getApplicationContext();
            if(appContext == null) {
                appContext = context;
            }
        }
        initHttpDns(appId);
    }

    protected abstract void initHttpDns(String appId);

    public abstract boolean switchDnsMode(String interfaceUrl);
}
