/*
 * Performs one HTTP exchange with HttpURLConnection and returns its status, body and headers as an
 * HttpResponse. execute opens a connection with fixed charset, cache and timeout settings, applies
 * SNI from an optional DNS result, sets the method and headers, writes any body, then reads the
 * reply. Each outcome, success or failure, is reported to EventTracker with the URL and start
 * time. Failures become HttpRequestErrors.RequestException, and the finally block closes the
 * stream and disconnects.
 */
package com.netease.mpay.oversea;

import android.os.SystemClock;

import com.netease.mpay.httpdns.ResolveDnsResult;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class HttpUrlConnectionClient extends BaseHttpClient {
    @Override
    protected HttpResponse execute(int method, String url, HashMap<String, String> headers, byte[] body, ResolveDnsResult dnsResult, int connectTimeout, int readTimeout) throws HttpRequestErrors.RequestException {
        HttpResponse resp = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        long requestTime = SystemClock.elapsedRealtime();
        try {

            conn = openConnection3(url, connectTimeout, readTimeout);

            // 设置SNI
            if (dnsResult != null) {
                // SNI is applied right after the connection opens, before the method, headers or
                // body are set.
                dnsResult.setSNI(conn);
            }

            setRequestMethod(method, conn);

            if (headers != null && headers.size() > 0) {
                Iterator<String> keys = headers.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // addRequestProperty appends rather than replaces, so an Accept-Charset passed
                    // in headers sits alongside the UTF-8 value set in openConnection3.
                    conn.addRequestProperty(key, headers.get(key));
                }
            }

            // Send body
            if (body != null) {
                // setDoOutput must be called before getOutputStream. A null body sends nothing and
                // leaves output disabled.
                conn.setDoOutput(true);
                DataOutputStream httpOut = new DataOutputStream(conn.getOutputStream());
                httpOut.write(body);
                httpOut.close();
            }

            resp = new HttpResponse();

            resp.code = conn.getResponseCode();

            // HttpURLConnection returns -1 when the reply is not valid HTTP. The IOException
            // thrown here is caught below, tracked as -2 and rethrown with error 3.
            if (resp.code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            // getInputStream throws for error statuses such as 404, so the error stream is read
            // instead. That stream can be null, and then body stays unset.
            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                is = conn.getErrorStream();
            }

            if (is != null) {
                resp.body = StreamUtils.readAll(is);
            }

            resp.headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // getHeaderField returns only the last value of a repeated header, so a header
                // sent several times keeps a single entry.
                resp.headers.put(header.getKey(), conn.getHeaderField(header.getKey()));
            }
            EventTracker.getInstance().trackRequest(url, requestTime, resp.code);
        } catch (SSLException e) {
            EventTracker.getInstance().trackRequest(url, requestTime, -3);
            throw convertSslException(e);
        } catch (ConnectException e) {
            EventTracker.getInstance().trackRequest(url, requestTime, -1);
            throw new HttpRequestErrors.RequestException(2, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            EventTracker.getInstance().trackRequest(url, requestTime, 0);
            throw new HttpRequestErrors.RequestException(1, e.getMessage());
        } catch (ProtocolException e) {
            EventTracker.getInstance().trackRequest(url, requestTime, 0);
            throw new HttpRequestErrors.RequestException(4, e.getMessage());
        } catch (IllegalAccessError e) {
            EventTracker.getInstance().trackRequest(url, requestTime, -2);
            throw new HttpRequestErrors.RequestException(3, e.getMessage());
        } catch (NullPointerException e) {
            EventTracker.getInstance().trackRequest(url, requestTime, 0);
            throw new HttpRequestErrors.RequestException(9, e.getMessage());
        } catch (IOException e) {
            EventTracker.getInstance().trackRequest(url, requestTime, -2);
            throw new HttpRequestErrors.RequestException(3, e.getMessage());
        } catch (IllegalStateException e) {
            EventTracker.getInstance().trackRequest(url, requestTime, 0);
            throw new HttpRequestErrors.RequestException(2, e.getMessage());
        } finally {
            // This runs only after the body has been fully read into resp, so the returned
            // response does not need the connection.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resp;
    }

    private void setRequestMethod(int method, HttpURLConnection conn) throws ProtocolException {
        switch (method) {
            case 0:
                conn.setRequestMethod("GET");
                break;
            case 1:
                conn.setRequestMethod("POST");
                break;
            case 2:
                conn.setRequestMethod("PUT");
                break;
            case 3:
                conn.setRequestMethod("DELETE");
                break;
            // Any other value keeps the connection's default method, GET.
            default:
                break;
        }
    }

    /**
     * Timeouts are in milliseconds, and zero means no limit. Caching is off, so replies are not
     * served from a cache.
     */
    private HttpURLConnection openConnection3(String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn;
        URL site = new URL(url);
        conn = (HttpURLConnection) site.openConnection();

        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        return conn;
    }
}
