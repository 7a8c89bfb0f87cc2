/*
 * Adapts the core library's DNS resolve result to this package's type by copying its four fields,
 * and exposes the core wrap of a connection under the name setSNI.
 */
package com.netease.mpay.httpdns;

import java.net.HttpURLConnection;

// mpay's name for the core result: setSNI is core's wrap
public final class ResolveDnsResult extends com.netease.ntunisdk.core.network.ResolveDnsResult {

    public ResolveDnsResult(boolean isHttps, String url, String host, String ip) {
        super(isHttps, url, host, ip);
    }

    static ResolveDnsResult of(com.netease.ntunisdk.core.network.ResolveDnsResult result) {
        // A null core result maps to null rather than to an empty result.
        return result == null ? null : new ResolveDnsResult(result.isHttps, result.url, result.host, result.ip);
    }

    public void setSNI(HttpURLConnection connection) {
        wrap(connection);
    }
}
