/*
 * Helpers that read a stream to UTF-8 text and build URL-encoded query strings.
 */
package com.netease.mpay.oversea;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class StreamUtils {

    public static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read returns -1; the whole body stays in memory and is
        // decoded as UTF-8 once at the end.
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static String toQueryString(List<NameValue> pairs) {
        // A null list gives null, while an empty list gives an empty string.
        if (pairs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValue pair : pairs) {
                // Pairs with a null name or value are dropped; for example [(a,"1 2"),(b,null)]
                // gives "a=1+2".
                if (pair == null || pair.getName() == null || pair.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // On this exception the pairs joined so far are returned.
            OverseaLog.logException(e);
        }
        return sb.toString();
    }
}
