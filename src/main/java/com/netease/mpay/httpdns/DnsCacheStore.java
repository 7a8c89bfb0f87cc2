package com.netease.mpay.httpdns;

import android.content.Context;

import com.netease.ntunisdk.core.httpdns.dns.HttpDnsMap;

// mpay's name for the core cache file
public final class DnsCacheStore {
    public static HttpDnsMap load(Context context) {
        return HttpDnsMap.load(context);
    }
}
