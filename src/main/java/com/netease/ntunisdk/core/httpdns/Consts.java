/*
 * Holds the protocol names, request timeouts, service endpoints and auth values that the HTTP DNS
 * classes read. The non-final fields can be replaced at runtime, as HttpDnsKeyData does for the
 * entry URL and the auth pair.
 */
package com.netease.ntunisdk.core.httpdns;

import android.util.Base64;

public class Consts {
    public static final String HTTPS_PROTOCOL = "https";
    public static final String HTTP_PROTOCOL = "http";
    public static final String HEADER_HOST = "host";

    /**
     * Both values go to UrlRequest as the socket and connection timeouts for the lookup and
     * anycast requests.
     */
    public static final int HTTP_DNS_PARSE_SOCKET = 3000;
    public static final int HTTP_DNS_PARSE_CONNECTION = 3000;

    public static  String DNS_SERVICE_HOST = new String(Base64.decode("aHR0cGRucy5uaWUuZWFzZWJhci5jb20=", Base64.DEFAULT));
    public static String HTTP_DNS_ENTRY_URL = new String(Base64.decode("aHR0cHM6Ly9kbnMudXBkYXRlLmVhc2ViYXIuY29tL2hkc2VydmVy", Base64.DEFAULT));
    public  static String DEFAULT_ANYCAST_IP = "203.0.113.62";
    public static String AUTH_PROJECT = "YOUR_AUTH_PROJECT";
    public static String AUTH_TOKEN = "YOUR_AUTH_TOKEN";
}
