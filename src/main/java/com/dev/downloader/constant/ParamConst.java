/*
 * Default client names, their indices and the downloader's timeouts.
 */
package com.dev.downloader.constant;

public class ParamConst {

    public static final String DEFAULT_CLIENT = "default";
    /**
     * String.hashCode is fixed by the language, so each index is the same on every run.
     */
    public static final int DEFAULT_CLIENT_INDEX = DEFAULT_CLIENT.hashCode();

    public static final String APPEND_CLIENT = "append";
    public static final int APPEND_CLIENT_INDEX = APPEND_CLIENT.hashCode();

    /**
     * All timeouts are in milliseconds: 10 s for HTTP, 5 s for DNS and 30 s for network loss.
     */
    public static final int DEFAULT_HTTP_TIMEOUT_MILLIS = 10 * 1000;

    public static final int DEFAULT_DNS_TIMEOUT_MILLIS = 5000;

    public static final int DEFAULT_NETWORK_LOST_TIMEOUT_MILLIS = 30 * 1000;
}
