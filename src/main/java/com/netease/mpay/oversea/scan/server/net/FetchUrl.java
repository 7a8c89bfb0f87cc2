/*
 * Builds one HTTP request from a method code, URL, headers, query pairs and data pairs, sends it
 * through UrlClient, and returns only the response body bytes. Library failures are rethrown as
 * FetchUrlException, which keeps the library's error code.
 */
package com.netease.mpay.oversea.scan.server.net;

import com.netease.ntunisdk.core.network.UrlClient;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The scanner's requests over com.netease.ntunisdk.core.network: method 0 is GET (its data go into the query), 1 is POST
 * (its data are the form body).
 */
public class FetchUrl {

    /**
     * Holds only the raw body; callers decode it themselves.
     */
    public static class FetchUrlResponse {
        public byte[] content;
    }

    public static class FetchUrlException extends Exception {
        private final int code;

        FetchUrlException(UrlException e) {
            super(e.getMessage());
            this.code = e.getCode();
        }

        public int getCode() {
            return code;
        }
    }

    public static FetchUrlResponse fetchUrl(int method, String url, HashMap<String, String> headers,
                                            ArrayList<NameValuePair> queries, ArrayList<NameValuePair> datas,
                                            int connectTimeout, int socketTimeout) throws FetchUrlException {
        // Works on a new list, so appending the data pairs for a GET never changes the caller's
        // queries list.
        ArrayList<NameValuePair> query = new ArrayList<NameValuePair>();
        if (queries != null) {
            query.addAll(queries);
        }
        String body = null;
        // Any method value other than 1 is treated as GET, so for those the data pairs are merged
        // into the query string instead.
        if (method == 1) {
            body = NetUtils.encodeQs(datas);
        } else if (datas != null) {
            query.addAll(datas);
        }
        String qs = NetUtils.encodeQs(query);
        if (qs != null) {
            url = url + (url.contains("?") ? "&" : "?") + qs;
        }
        try {
            UrlRequest request = new UrlRequest(method == 1 ? UrlMethod.POST : UrlMethod.GET, url, headers, null, body,
                    connectTimeout, socketTimeout);
            FetchUrlResponse response = new FetchUrlResponse();
            response.content = new UrlClient().fetch(request).content;
            return response;
        } catch (UrlException e) {
            // Carries over the library's message and code so callers can branch on getCode().
            throw new FetchUrlException(e);
        }
    }
}
