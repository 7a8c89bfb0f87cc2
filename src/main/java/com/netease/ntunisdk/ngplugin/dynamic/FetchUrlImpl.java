/*
 * Performs one GET to the text server through the SDK's FetchUrl. Params become query pairs,
 * cookies are folded into one Cookie header, and the request uses the DynamicTextUtils connect and
 * read timeouts plus an optional pre-resolved DNS result. A non-2xx status is logged and returned
 * as null. A UrlException is rethrown as an IOException that keeps it as the cause, so callers
 * must handle both the null return and the exception. The params, headers and cookies maps must be
 * non-null.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 文案服务器的 GET 请求, 失败时抛 IOException, 非 2xx 返回 null
 */
public class FetchUrlImpl {

    public static Response get(String url, HashMap<String, String> params, HashMap<String, String> headers,
                               HashMap<String, String> cookies, ResolveDnsResult dns) throws IOException {
        ArrayList<KeyValuePair> query = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.add(new KeyValuePair(e.getKey(), e.getValue()));
        }
        // Cookies are joined as name=value pairs separated by "; ", so {a=1, b=2} gives "a=1; b=2"
        // in HashMap iteration order. This writes into the caller's headers map and replaces any
        // Cookie entry already there.
        if (!cookies.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : cookies.entrySet()) {
                sb.append(sb.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
            }
            headers.put("Cookie", sb.toString());
        }
        try {
            UrlRequest request = new UrlRequest(UrlMethod.GET, url, headers, query, (String) null,
                    DynamicTextUtils.CONNECT_TIMEOUT, DynamicTextUtils.READ_TIMEOUT);
            if (dns != null) {
                request.setResolveDnsResult(dns);
            }
            UrlResponse response = FetchUrl.fetchUrl(request);
            if (!UrlResponse.isCodeOK(response.code)) {
                PluginLogger.detail("FetchUrlImpl " + url + " code: " + response.code);
                return null;
            }
            return new Response(response.code, response.content);
        } catch (UrlException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
