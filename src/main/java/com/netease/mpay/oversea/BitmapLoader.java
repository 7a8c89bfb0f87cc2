/*
 * Process-wide downloader of icon bitmaps with an in-memory cache keyed by URL. Every cache access
 * is inside a synchronized method, so downloads run one at a time.
 */
package com.netease.mpay.oversea;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 下载并缓存登录图标
 */
public class BitmapLoader {
    private static final BitmapLoader INSTANCE = new BitmapLoader();
    private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    public synchronized Bitmap load(String url, int width, int height) {
        // A null or empty URL returns null without touching the network.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The cache key ignores width and height, so a later call asking for another size gets the
        // bitmap scaled for the first call.
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(RequestDefaults.timeoutPolicy);
            conn.setReadTimeout(RequestDefaults.timeoutPolicy);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // Scales only when both sizes are positive; otherwise the decoded size is kept.
            if (bitmap != null && width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            // A failed decode is not cached, so the next call retries the download.
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
        } catch (Exception e) {
            // Errors are logged, not thrown; the caller gets null unless a bitmap was decoded
            // before the failure.
            OverseaLog.logException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    public synchronized void clear() {
        cache.clear();
    }
}
