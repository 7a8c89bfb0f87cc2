/*
 * Static entry points for sending HTTP requests with one HTTP DNS fallback retry. Each send builds
 * a new UrlRequester and runs the request. On a retryable RequestException it asks the requester
 * to switch DNS mode for the URL. Only if that switch succeeds is the request sent again, with
 * retry turned off, so the recursion stops at two attempts. Response2 and RequestException are the
 * result and error types shared by the requester and the upload tasks.
 */
package com.netease.mcount.net;

import android.content.Context;

import java.util.HashMap;

public class HttpRequests {

    public static final class Response2 {

        /**
         * Raw response body. UrlRequester.execute returns a Response2 only for OK codes or 400.
         */
        public byte[] content;

        public HashMap<String, String> headers;

        public int code;

    }

    /**
     * errorCode holds one of the BaseRequester codes. The superclass message carries only the
     * code, so errorMsg is reached only through getDescription.
     */
    public static final class RequestException extends Exception{
        private int errorCode;
        private String errorMsg;
        public RequestException(int errorCode, String errorMsg) {
            super("Error Code: " + errorCode);
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public String getDescription() {
            String desc;
            switch (errorCode) {
                case BaseRequester.UNSUPPORTED_ENCODING_ERROR:
                    desc = "Unsupported parameter encoding: ";
                    break;
                case BaseRequester.SERVER_ERROR:
                    desc = "Server error: ";
                    break;
                case BaseRequester.SERVER_READ_ERROR:
                    desc = "Server read error: ";
                    break;
                case BaseRequester.CLIENT_PROTOCOL_ERROR:
                    desc = "Client protocol error: ";
                    break;
                case BaseRequester.INVALID_REQ_METHOD_ERROR:
                    desc = "Request method not allowed: ";
                    break;
                case BaseRequester.NO_PEER_CERT:
                    desc = "No peer certificate: ";
                    break;
                case BaseRequester.ILLEGAL_PARAM_ERROR:
                    desc = "Illegal paramters";
                    break;
                // Codes with no case here, such as NO_NETWORK_ERROR or UNKNOWN_ERROR, fall to this
                // label.
                default:
                    desc = "Unknown error: ";
            }
            return desc + errorMsg;
        }

        /**
         * Every failure except lack of network may lead to a DNS-mode switch and a retry, since
         * switching DNS cannot restore connectivity.
         */
        public boolean isRetryable() {
            return BaseRequester.NO_NETWORK_ERROR != errorCode;
        }

    }

    public static Response2 send(RequestBuilder builder) throws RequestException {
            return sendWithRetry(builder, true);
    }

    /**
     * The builder's enabled flag becomes httpDnsEnabled in the requester. For example, a first
     * call with isRetryable true fails with SERVER_ERROR and switchDnsMode returns true. The
     * second call, with false, fails again, and its exception propagates to the caller.
     */
    private static Response2 sendWithRetry(RequestBuilder builder, boolean isRetryable) throws RequestException {
        try {
            return createRequester().request(builder.method, builder.url, builder.params, builder.data,
                    builder.connectTimeout, builder.readTimeout, builder.enabled);
        } catch (RequestException e) {
            if (isRetryable && e.isRetryable()) {
                // If the switch reports false, the original exception is rethrown without a second
                // attempt.
                if (createRequester().switchDnsMode(builder.url)) {
                    return sendWithRetry(builder, false);
                }
            }
            throw e;
        }
    }

    public static Response2 send(String url, HashMap<String, String> headers,
            Object data, int connectTimeout, int readTimeout) throws RequestException {
            return sendWithRetry(url, headers, data, connectTimeout, readTimeout, true);
    }

    /**
     * Public, so a caller passing false gets a single attempt with no DNS switch.
     */
    public static Response2 sendWithRetry(String url,
                                           HashMap<String, String> headers,
                                           Object data,
                                           int connectTimeout,
                                           int readTimeout,
                                           boolean isRetryable) throws RequestException {

        try {
            return createRequester().request(url, headers, data, connectTimeout, readTimeout);
        } catch (RequestException e) {
            if (isRetryable && e.isRetryable()) {
                if (createRequester().switchDnsMode(url)) {
                    return sendWithRetry(url, headers, data, connectTimeout, readTimeout, false);
                }
            }
            throw e;
        }
    }

    /**
     * A new instance per call is enough because the context lives in a static field of
     * BaseRequester.
     */
    private static BaseRequester createRequester() {
        return new UrlRequester();
    }

    /**
     * Should run before sending so the shared context exists for DNS switching. The second
     * argument is passed on as the HTTP DNS app id.
     */
    public static void init(Context context, String url) {
        createRequester().init(context, url);
    }
}
