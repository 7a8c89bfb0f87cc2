package com.netease.ntunisdk.core.httpdns;

import android.text.TextUtils;

public class HttpDnsKeyData {
    public HttpDnsKeyData(String url, String anycastIp, String addrKey) {
        if (!TextUtils.isEmpty(url)) {
            Consts.HTTP_DNS_ENTRY_URL = url;
        }
        if (!TextUtils.isEmpty(anycastIp) && !TextUtils.isEmpty(addrKey)) {
            Consts.DEFAULT_ANYCAST_IP = anycastIp;
            Consts.DNS_SERVICE_HOST = addrKey;
        }
    }
}
