/*
 * Sends JSON bodies to the push server by HTTP POST, each on a new background thread. The URL is
 * PushManagerImpl.getServer plus the path. The receipt helpers fix the path to "/receipt" and pass
 * no callback, so their outcome shows only in the log.
 */
package com.netease.pushclient;

import android.content.Context;
import android.text.TextUtils;

import com.netease.push.utils.PushLog;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Receipts (receive/click events) and the other posts to the push server, as JSON over HTTP. */
public class UploadUtil {
    private static final String TAG = "NGPush_UploadUtil";

    public static void SendRequest(JSONObject obj) {
        SendRequest(obj, PushManagerImpl.getContext());
    }

    public static void SendRequest(JSONObject obj, Context context) {
        post(context, "/receipt", obj, null);
    }

    /**
     * Called once per post(). It runs on the caller's thread when no server is set, otherwise on
     * the worker thread after disconnect.
     */
    public interface Callback {
        void onResult(int code, String body);
    }

    /** POSTs obj to the push server's base URL + path on a background thread; cb (if any) hears the result. */
    public static void post(Context context, final String path, final JSONObject obj, final Callback cb) {
        final String server = PushManagerImpl.getServer(context);
        if (TextUtils.isEmpty(server)) {
            PushLog.w(TAG, "no push server, dropped " + path + ": " + obj);
            if (cb != null) {
                cb.onResult(-1, null);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(server + path).openConnection();
                    // A timeout on connecting or on reading lands in the catch below, leaving code
                    // at -1 if no status was read.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(obj.toString().getBytes("UTF-8"));
                    os.close();
                    code = conn.getResponseCode();
                    // Statuses of 400 and above carry their body on the error stream, where
                    // getInputStream would throw. A null error stream is read as an empty body.
                    java.io.InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = in == null ? "" : new String(readAll(in), "UTF-8");
                    PushLog.d(TAG, path + " -> " + code + " " + body);
                } catch (Exception e) {
                    PushLog.e(TAG, path + " failed:" + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Runs whether or not the request failed. If the failure came after the status
                // line, code keeps that status while body stays null.
                if (cb != null) {
                    cb.onResult(code, body);
                }
            }
        }).start();
    }

    /**
     * Drains the stream in 4 KB chunks until read returns -1, then closes it. The whole body is
     * held in memory.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
