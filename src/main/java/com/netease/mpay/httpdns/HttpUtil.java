/*
 * Sends blocking HTTP GET requests. An optional HttpDns resolution can replace the address with a
 * resolved URL and set SNI on the connection. fetch appends a UTF-8 form-encoded query to the URL
 * and opens the connection through openConnection2 with 3-second timeouts. It then copies the
 * request headers and reads the status, body and one value per header into an HttpResponse. Java
 * network exceptions are mapped to HttpDnsException codes, and the stream and connection are
 * released in a finally block.
 */
package com.netease.mpay.httpdns;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

public final class HttpUtil {

    /**
     * 构造query
     */
    public static String buildQuery(HashMap<String, String> paramMap) throws UnsupportedEncodingException {
        // Entries with a null or empty value are dropped, and HashMap order makes the parameter
        // order unspecified. Example: {a="x y", b=""} yields "a=x+y".
        StringBuilder sb = new StringBuilder();
        Set<String> keys = paramMap.keySet();
        for (String key : keys) {
            String value =  paramMap.get(key);
            if(TextUtils.isEmpty(value))
                continue;
            if (sb.length() > 0)
                sb.append("&");
            sb.append(URLEncoder.encode(key, "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    public static HttpResponse fetch(String address, HashMap<String, String> headerParams,
                                     HashMap<String, String> params, ResolveDnsResult result) throws HttpDnsException {
        // A null or empty address fails at once with code 4, the same code used for
        // ProtocolException below.
        if (TextUtils.isEmpty(address)) {
            throw new HttpDnsException(4);
        }

        // A result passed in by the caller is used as is. fetch resolves the address itself only
        // when no result is passed and HttpDns mode is on.
        if (result == null && HttpDns.getInstance().isHttpDnsMode() && !TextUtils.isEmpty(address)) {
            result = HttpDns.getInstance().resolve(address);
        }
        // A resolution without a URL keeps the original address but still has its SNI applied
        // below.
        if (result != null && !TextUtils.isEmpty(result.url)) {
            address = result.url;
        }

        StringBuilder url = new StringBuilder(address);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // Copying into a new map keeps buildQuery away from the caller's map. A null params map
        // throws NullPointerException here, before the try block.
        paramMap.putAll(params);

        if (!paramMap.isEmpty())
        {
            String query = "";
            try
            {
                // An encoding failure leaves query empty, so the request is sent without
                // parameters.
                query = buildQuery(paramMap);
            }
            catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            }
            if (!TextUtils.isEmpty(query))
            {
                url.append(address.contains("?") ? "&" : "?");
                url.append(query);
            }
        }

        // Start time for the cost logged at the end; that cost covers connecting, reading the body
        // and copying the headers.
        long cost = System.currentTimeMillis();

        String addressUrl = url.toString();
        HttpURLConnection localHttpsURLConnection = null;
        InputStream in = null;
        HttpResponse response;

        // SSLException, ConnectException, UnsupportedEncodingException and ProtocolException are
        // all IOException subclasses. They are caught before IOException so they get their own
        // codes (8, 2, 1, 4); any other IOException becomes 3.
        try {
            int responseCode = 0;

            localHttpsURLConnection = openConnection2(addressUrl);

            if (result != null) {
                // Applied before getResponseCode, which is the call that actually sends the
                // request.
                result.setSNI(localHttpsURLConnection);
            }

            //设置Method为“GET”
            localHttpsURLConnection.setRequestMethod("GET");
            //设置http请求头
            if (headerParams.size() > 0) {
                // headerParams must not be null; a null map fails the size check with
                // NullPointerException, which the catch below maps to code 9.
                Set<String> keys = headerParams.keySet();
                for (String key : keys) {
                    localHttpsURLConnection.addRequestProperty(key, headerParams.get(key));
                }
            }
            response = new HttpResponse();
            // -1 means no valid HTTP status line. It is turned into an IOException so the catch
            // maps it to code 3.
            if ((responseCode = localHttpsURLConnection.getResponseCode()) == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            } else {
                response.statusCode = responseCode;
                // For status codes of 400 and above, getInputStream throws and the error stream
                // supplies the body. The error stream can be null, which leaves body null.
                try {
                    in = localHttpsURLConnection.getInputStream();
                } catch (IOException ignored) {
                    in = localHttpsURLConnection.getErrorStream();
                }
                if (in != null) {
                    response.body = readStream(in);
                }
                response.headers = new HashMap<String, String>();
                // getHeaderField(key) keeps only the last value of a repeated header.
                Set<Map.Entry<String, List<String>>> se = localHttpsURLConnection.getHeaderFields().entrySet();
                for (Map.Entry<String, List<String>> tmp : se) {
                    response.headers.put(tmp.getKey(), localHttpsURLConnection.getHeaderField(tmp.getKey()));
                }
            }
        } catch (SSLException e) {
            e.getMessage();
            throw new HttpDnsException(8);
        } catch (ConnectException e) {
            e.getMessage();
            throw new HttpDnsException(2);
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
            throw new HttpDnsException(1);
        } catch (ProtocolException e) {
            e.getMessage();
            throw new HttpDnsException(4);
        } catch (IllegalStateException e) {
            e.getMessage();
            throw new HttpDnsException(2);
        } catch (IOException e) {
            e.getMessage();
            throw new HttpDnsException(3);
        } catch (IllegalAccessError e) {
            e.getMessage();
            throw new HttpDnsException(3);
        } catch (NullPointerException e) {
            e.getMessage();
            throw new HttpDnsException(9);
        } finally {
            // 关闭流,断开连接
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }

            // Runs even while an exception is being rethrown as HttpDnsException, so the
            // connection is released on every path.
            if (localHttpsURLConnection != null)
                localHttpsURLConnection.disconnect();
        }

        boolean hasParams = addressUrl.contains("?");
        // new String(body) decodes with the platform default charset and is used only for this log
        // line.
        Logger2.log(addressUrl + " \n " + response.statusCode + " : "
                + (response.body != null ? new String(response.body) : "") + "\n"
                + "cost:" + (System.currentTimeMillis() - cost));
        return response;
    }

    /**
     * Returns a connection that is not yet connected, with 3000 ms connect and read timeouts and
     * caching turned off. The cast throws ClassCastException for URLs whose scheme does not give
     * an HttpURLConnection.
     */
    public static HttpURLConnection openConnection2(String paramString) throws IOException {
        URL localURL = new URL(paramString);
        HttpURLConnection localHttpsURLConnection = (HttpURLConnection) localURL.openConnection();
        localHttpsURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
        localHttpsURLConnection.setConnectTimeout(3000);
        localHttpsURLConnection.setReadTimeout(3000);
        localHttpsURLConnection.setUseCaches(false);
        localHttpsURLConnection.setDoInput(true);
        return localHttpsURLConnection;
    }

    /**
     * Reads in 16 KiB chunks until end of stream and returns every byte. Closing the stream is
     * left to the caller.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[16*1024];
        int len=0;
        // 只把有效的数据写入bos
        while ((len = inputStream.read(buffer, 0, buffer.length))!=-1) {
            bos.write(buffer, 0, len);
        }
        bos.flush();
        return bos.toByteArray();
    }
}
