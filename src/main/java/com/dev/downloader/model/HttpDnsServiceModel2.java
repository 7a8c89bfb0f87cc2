/*
 * Stores address lists for the DNS service host, keyed by the URL that Untitles.getUrl builds from
 * an id and DOMAIN.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.Untitles;

import java.util.Map;

public class HttpDnsServiceModel2 {
    private static final String DOMAIN = "httpdns.service.example";

    public static final String URL = "https://" + DOMAIN + "/v2/";

    /**
     * A null or empty ipList removes that key, and HttpDnsModel2.update ignores a null url.
     */
    public static void update(int id, String [] ipList) {
        String url = Untitles.getUrl(id, DOMAIN);
        HttpDnsModel2.update(url, ipList);
    }

    /**
     * Unlike the array overload, a missing map entry leaves the stored addresses unchanged.
     */
    public static void update(int id, Map<String, String[]> map) {
        String url = Untitles.getUrl(id, DOMAIN);
        if (url == null) {
            return;
        }

        String [] ipList = map.get(url);
        if (ipList == null) {
            return;
        }

        HttpDnsModel2.update(url, ipList);
    }
}
