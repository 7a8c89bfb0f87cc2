/*
 * Shared HTTP header names, the request parameter encoding and the default connection timeouts.
 */
package com.netease.ntunisdk.core.network;

public class NetConst {

    public static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";
    public static final String HEADER_HOST="host";
    public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Both timeouts are in milliseconds (15 s) and are not final, so they can be reassigned at
     * runtime.
     */
    public static int NETWORK_CONNECTION_TIMEOUT = 15 * 1000;
    public static int NETWORK_SOCKET_TIMEOUT = 15 * 1000;

    protected static final String HTTP_PROTOCOL = "http";
    protected static final String HTTPS_PROTOCOL = "https";

}
