/*
 * Sends a request through HttpUrlConnectionClient after turning the header list into a map, the
 * body into UTF-8 bytes and, in HttpDns mode, the URL into its resolved form. Failed attempts are
 * retried, and the last RequestException is thrown.
 */
package com.netease.mpay.oversea;

import com.netease.mpay.httpdns.HttpDns;
import com.netease.mpay.httpdns.ResolveDnsResult;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发送请求; 失败时抛出带错误码的 RequestException (1 编码, 2 连接, 3 IO, 4 协议, 8 SSL, 9 其它)
 */
public class HttpRequestErrors {

    public static class RequestException extends Exception {
        public final int code;

        public RequestException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static HttpResponse send(String path, String host, String body, String url,
                                    ArrayList<NameValue> headers, int retry, int timeout) throws RequestException {
        HashMap<String, String> kv = new HashMap<String, String>();
        // A header name given twice keeps its last value in the map.
        if (headers != null) {
            for (NameValue header : headers) {
                kv.put(header.getName(), header.getValue());
            }
        }
        byte[] data = body == null ? null : body.getBytes(Charset.forName("UTF-8"));
        // Outside HttpDns mode, or when resolution yields no url, the original URL is used.
        ResolveDnsResult dnsResult = HttpDns.getInstance().isHttpDnsMode() ? HttpDns.getInstance().resolve(url) : null;
        String target = dnsResult != null && dnsResult.url != null ? dnsResult.url : url;
        OverseaLog.debug("request " + path + " -> " + target);

        RequestException last = null;
        // At least one attempt runs even when retry is 0 or negative, so last is set before the
        // throw; retry 3 means three attempts in total.
        for (int i = 0; i < Math.max(1, retry); i++) {
            try {
                return new HttpUrlConnectionClient().execute(data == null ? 0 : 1, target, kv, data, dnsResult, timeout, timeout);
            } catch (RequestException e) {
                last = e;
            }
        }
        throw last;
    }
}
