package com.netease.ntunisdk.core.httpdns;

import android.text.TextUtils;

public class HttpDnsKeyData {
    // mcount: (domain, dnsId, dnsKey): the id and key are the service's AUTH-PROJECT / AUTH-TOKEN
    public HttpDnsKeyData(String url, String authProject, String authToken) {
        if (!TextUtils.isEmpty(url)) {
            // Empty arguments keep the current values.
            Consts.HTTP_DNS_ENTRY_URL = url;
        }
        // Project and token are replaced only together, so they always stay a matching pair.
        if (!TextUtils.isEmpty(authProject) && !TextUtils.isEmpty(authToken)) {
            Consts.AUTH_PROJECT = authProject;
            Consts.AUTH_TOKEN = authToken;
        }
    }
}
