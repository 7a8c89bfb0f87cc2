/*
 * Lets a WebView load http and https GET resources through HttpDns. It opens its own
 * HttpURLConnection to the resolved URL and wraps the result in a WebResourceResponse.
 * shouldInterceptRequest falls back to the response it was given whenever HttpDns mode is off, no
 * resolution exists, the method is POST, or any step throws. fetchAnyCastIp is a separate helper:
 * it fetches an AnyCast IP document with HttpUtil.fetch and retries after HttpDns switches mode.
 */
package com.netease.mpay.httpdns;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public final class WebResourceInterceptor {

    public static WebResourceResponse shouldInterceptRequest(WebResourceRequest request,
                                                             WebResourceResponse orgiResponse) {
        // A null request passes orgiResponse through unchanged, and that response may itself be
        // null.
        if (request == null) {
            return orgiResponse;
        }

        String scheme = request.getUrl().getScheme();
        // Other schemes, such as data or file, keep the original response.
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            try {
                String url = request.getUrl().toString().trim();
                if (HttpDns.getInstance().isHttpDnsMode() && !TextUtils.isEmpty(url)) {
                    // 没有开启httpdns直接返回原包,保证正常请求
                    ResponseData responseData = executeRequest(request, HttpDns.getInstance().resolve(url));
                    // The stream from executeRequest becomes the response body, which the WebView
                    // reads after this method returns. For that reason the connection is not
                    // closed here.
                    WebResourceResponse webResponse = new WebResourceResponse(
                                    responseData.mimeType,
                                    responseData.encoding,
                                    responseData.statusCode,
                                    responseData.reason,
                                    responseData.headers,
                                    responseData.data);
                    return webResponse;
                }
            } catch (Exception e) {
            }
        }

        // Reached for non-HTTP schemes, when HttpDns mode is off, and after any exception from
        // resolve or executeRequest, including the ones thrown on purpose for POST and for a
        // missing result.
        return orgiResponse;
    }

    /**
     * 获取AnyCast IP
     */
    public static AnyCastResult fetchAnyCastIp(String url) {
        Logger2.log("start fetchAnyCastIp: " + url);
        try {
            // Passes empty header and parameter maps and a null result, so fetch resolves through
            // HttpDns itself when that mode is on.
            final HttpResponse response = HttpUtil.fetch(url, new HashMap<String,String>(), new HashMap<String,String>(),null);
            // A response without a body leaves body null. new String(null) then throws
            // NullPointerException, which falls to the generic catch and returns null.
            return new AnyCastResult(new String(response.body));
        } catch (HttpDnsException | JSONException e) {
            // Retries only when switchHttpDnsMode returns true. The recursion stops on the first
            // success or the first false from that method.
            if (HttpDns.getInstance().switchHttpDnsMode(url)) {
                return fetchAnyCastIp(url);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Throws instead of returning null, so the caller's catch falls back to the original response.
     */
    public static ResponseData executeRequest(WebResourceRequest request, ResolveDnsResult result) throws Exception {
        if(result == null) {
            throw new Exception("no need httpdns");
        }
        String address = result.url;

        // Connects to the resolved URL, not the one in the request. The cast expects resolve to
        // produce an http or https URL.
        HttpURLConnection localHttpsURLConnection = (HttpURLConnection)new URL(address).openConnection();
        result.setSNI(localHttpsURLConnection);

        localHttpsURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
        // Timeouts here are 5000 ms, against 3000 ms in HttpUtil.openConnection2.
        localHttpsURLConnection.setConnectTimeout(5000);
        localHttpsURLConnection.setReadTimeout(5000);
        localHttpsURLConnection.setUseCaches(false);
        localHttpsURLConnection.setDoInput(true);

        String method = request.getMethod();
        //设置Method
        if ("GET".equalsIgnoreCase(method)) {
            localHttpsURLConnection.setRequestMethod("GET");
        } else if ("POST".equalsIgnoreCase(method)) {
            localHttpsURLConnection.setRequestMethod("POST");
            // 请求体无法获取,交由原始请求处理
            throw new Exception("no need httpdns");
        }
        //设置http请求头
        Map<String, String> header = request.getRequestHeaders();
        Iterator iterator = header.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            try {
                // Header names or values that the connection rejects are logged and skipped, so
                // one bad header does not fail the whole request.
                localHttpsURLConnection.addRequestProperty(key, header.get(key));
            } catch (IllegalArgumentException e) {
                Logger2.log(e);
            }
        }

        ResponseData responseData = new ResponseData();
        // getResponseCode sends the request, so every request property must be set before this
        // line.
        responseData.statusCode = localHttpsURLConnection.getResponseCode();
        responseData.reason = localHttpsURLConnection.getResponseMessage();
        Logger2.log(String.format("fetch resp: code = %d, reason = %s", responseData.statusCode, responseData.reason));
        if (responseData.statusCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        } else {
            responseData.headers = new HashMap<String, String>();
            Set<Map.Entry<String, List<String>>> se = localHttpsURLConnection.getHeaderFields().entrySet();
            for (Map.Entry<String, List<String>> tmp : se) {
                // Each header name maps to a single value, the last one the connection reports for
                // that name.
                responseData.headers.put(tmp.getKey(), localHttpsURLConnection.getHeaderField(tmp.getKey()));
            }
            try {
                // Example: "text/html; charset=UTF-8" gives mimeType "text/html" and encoding
                // "UTF-8". A missing Content-Type makes getContentType return null; the resulting
                // exception is logged and both fields stay unset.
                String[] splits = localHttpsURLConnection.getContentType().split(";");
                if (splits.length > 0) {
                    responseData.mimeType = splits[0].trim();
                }
                if (splits.length > 1) {
                    responseData.encoding = splits[1].trim().replaceFirst("(?i)^charset\\s*=\\s*", "");
                }
            } catch (Exception e) {
                Logger2.log(e);
            }
            try {
                // The stream is handed over unclosed. For error statuses the error stream is used
                // instead, and it can be null.
                responseData.data = localHttpsURLConnection.getInputStream();
            } catch (IOException ignored) {
                responseData.data = localHttpsURLConnection.getErrorStream();
            }

            return responseData;
        }
    }
}
