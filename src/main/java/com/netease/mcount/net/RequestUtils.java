/*
 * Helpers for the request layer: form encoding of name-value lists, a connectivity check, and
 * reading a stream fully into memory.
 */
package com.netease.mcount.net;

import android.content.Context;

import com.netease.mcount.util.DeviceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RequestUtils {

    private static final int READ_BUF_SIZE = 16 * 1024;

    /**
     * Returns null when the encoding exception occurs.
     */
    static String encodeParams(ArrayList<NameValue> nvp) {
        try {
            return encodeParams(nvp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * Joins URL-encoded pairs with "&". For example, [("a b","1"),("k","x&y")] gives
     * "a+b=1&k=x%26y", and an empty list gives "".
     */
    static String encodeParams(ArrayList<NameValue> nvp, String encoding) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (int i=0;i<nvp.size();i++) {
            NameValue nv = nvp.get(i);
            if (i != 0) {
                result.append("&");
            }

            result.append(URLEncoder.encode(nv.getName(),
                    encoding));
            result.append("=");
            result.append(URLEncoder.encode(nv.getValue(),
                    encoding));
        }
        return result.toString();
    }

    public static boolean isNetworkAvailable(Context appContext) {
        DeviceUtil.NetworkState networkState = DeviceUtil.getNetworkInfo();
        // With no network information, the device is treated as online and the request is
        // attempted.
        if (networkState == null) {
            return true;
        }
        return networkState.connected;
    }

    /**
     * Copies the stream in 16 KiB chunks until read returns -1; the stream is not closed here.
     */
    static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream bufStream = new ByteArrayOutputStream();

        byte[] buf = new byte[READ_BUF_SIZE];
        int len = 0;
        while ((len = stream.read(buf, 0, buf.length)) != -1) {
            bufStream.write(buf, 0, len);
        }
        bufStream.flush();
        return bufStream.toByteArray();
    }
}
