/*
 * Performs one HTTP request over HttpURLConnection and logs it. fetch validates the request, then
 * hands its method, headers, body, timeouts and optional DNS override to fetchRaw. It then logs
 * the request, status, body and elapsed time. fetchRaw returns the status, body and headers even
 * for error statuses, and turns any failure into a UrlException.
 */
package com.netease.ntunisdk.core.network;

import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlClient {

    private static UrlResponse fetchRaw(UrlMethod method, String url, HashMap<String, String> headers,
                                        byte[] postDataBytes, int connectTimeout, int socketTimeout, ResolveDnsResult resolveDnsResult) throws UrlException {
        // A non-empty resolved URL replaces the caller's URL; the resolver later adds the Host
        // header and TLS handling to the connection.
        if(resolveDnsResult != null && !TextUtils.isEmpty(resolveDnsResult.url)){
            url = resolveDnsResult.url;
        }
        LoggingCore.detail("fetchUrlRaw: " + url);
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL urlRan = new URL(url);
            conn = (HttpURLConnection) urlRan.openConnection();
            conn.setRequestProperty(NetConst.HEADER_ACCEPT_CHARSET, NetConst.DEFAULT_PARAMS_ENCODING);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(socketTimeout);

            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setRequestMethod(method.methodName);
            // wrap runs before the caller's headers are added, and addRequestProperty appends
            // values rather than replacing the Host value that wrap sets.
            if(resolveDnsResult != null){
                resolveDnsResult.wrap(conn);
            }
            if (headers != null && headers.size() > 0) {
                for (String key: headers.keySet()) {
                    conn.addRequestProperty(key, headers.get(key));
                }
            }

            // A body is written only when postDataBytes is non-null, and setDoOutput has to come
            // before getOutputStream.
            if (postDataBytes != null) {
                conn.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(postDataBytes);
                dos.close();
            }

            UrlResponse existingReply = new UrlResponse();

            // getResponseCode sends the request if it has not been sent yet; -1 means no status
            // could be read from the response.
            existingReply.code = conn.getResponseCode();
            if (existingReply.code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            // getInputStream throws for error statuses such as 404 or 500, so the error stream
            // supplies their body instead; it may be null, which leaves content null.
            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                // 某些http状态码 会走到这里
                is = conn.getErrorStream();
            }

            if (is != null) {
                existingReply.content = Utils.readStream(is);
            }

            existingReply.headers = new HashMap<>();

            // getHeaderField keeps only the last value of a repeated header, and the status line
            // can appear under a null key, which HashMap accepts.
            for (Map.Entry<String, List<String>> entries : conn.getHeaderFields().entrySet()) {
                existingReply.headers.put(entries.getKey(), conn.getHeaderField(entries.getKey()));
            }

            return existingReply;
        } catch (Exception e) {
            // throwUrlException always throws after mapping the exception type to a numeric code.
            UrlException.throwUrlException(e);
            // Should never happen
            return null;
        }
        finally {
            // The stream and connection are closed quietly, so a cleanup error never replaces the
            // returned result or the exception already being thrown.
            if(is != null){
                try {
                    is.close();
                }catch (Exception ex){

                }
            }
            if(conn != null){
                try {
                    conn.disconnect();
                }catch (Exception ex){

                }
            }
        }
    }

    public UrlResponse fetch(UrlRequest request) throws UrlException {
        // A missing request, method or URL fails with code 4 before any connection is opened.
        if (request == null || request.method == null || TextUtils.isEmpty(request.url)) {
            throw new UrlException(4, "the host is null!!!");
        }
        long startTime = System.currentTimeMillis();
        UrlResponse reply = fetchRaw(request.method, request.url, request.headers, request.postDataBytes,
                request.connectTimeout, request.socketTimeout, request.resolveDnsResult);
        // The duration covers connecting, sending and reading the whole body.
        long duration = System.currentTimeMillis() - startTime;
        StringBuilder sb = new StringBuilder();
        sb.append(request.toString());
        sb.append(" \n ");
        sb.append(reply.code);
        sb.append(" : ");
        // For the log, the body is decoded with the platform default charset.
        sb.append(reply.content == null ? "" : new String(reply.content));
        sb.append("\n");
        sb.append("cost:");
        sb.append(duration);
        sb.append("ms");
        LoggingCore.detail(sb.toString());
        return reply;
    }

}
