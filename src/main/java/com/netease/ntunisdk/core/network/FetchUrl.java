/*
 * Runs one request through a fresh UrlClient and returns its response, passing any UrlException on
 * to the caller.
 */
package com.netease.ntunisdk.core.network;

public class FetchUrl {

    public static UrlResponse fetchUrl(UrlRequest request) throws UrlException {
        UrlClient urlClient = new UrlClient();
        UrlResponse response = urlClient.fetch(request);
        return response;
    }
}
