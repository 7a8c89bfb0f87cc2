/*
 * Sets up and runs text review. initSDK must run before either review call: it stores the
 * application context and loads the rule set into PatternLoader, from the network or else from the
 * cached copy. reviewNicknameV2 and reviewWordsV2 select the nickname rules or the level and
 * channel rules, then run the replacement on a pooled worker. They return the replacement's string
 * or a fixed error result.
 */
package com.netease.environment;

import android.content.Context;

import com.netease.environment.chinese.DebugLog;
import com.netease.environment.chinese.Rc4Utils;
import com.netease.environment.chinese.ResultBuilder;
import com.netease.environment.chinese.TextNormalizer;
import com.netease.environment.patterns.PatternLoader;
import com.netease.environment.replacewords.RegexWordReplacer;
import com.netease.environment.settings.ExceptionLogger;
import com.netease.environment.settings.SettingsStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// Text review: the rule set comes from <host>/rules/<gameId> (Base64 of RC4(secretKey) of LZMA of the rules JSON,
// see PatternLoader), is kept in the app's files for when the host can't be reached, and review* run RegexWordReplacer
public class EnvManager {
    private static final String TAG = "EnvManager";
    private static final String SDK_VERSION = "2.0.0";
    /**
     * Wait limit for one review; past it the caller gets a time-out result and the worker is
     * interrupted.
     */
    private static final long REVIEW_TIME_LIMIT_MS = 2000;
    /**
     * Cached pool: a worker that does not react to interruption keeps running after its review
     * timed out, and new reviews get new threads.
     */
    private static final ExecutorService sReviewService = Executors.newCachedThreadPool();
    private static Context sContext;

    public static void initSDK(Context context, String gameId, String secretKey, String host) {
        sContext = context.getApplicationContext();
        // Clears old rules first, so if both the fetch and the cache fail, no rules stay loaded.
        PatternLoader.clear();
        File cache = new File(sContext.getFilesDir(), "envsdk_rules_" + gameId);
        try {
            byte[] payload = fetch((host.startsWith("http") ? host : "https://" + host) + "/rules/" + gameId);
            // The cache is written only after the payload decrypts and loads, so a bad download
            // does not replace a good cache.
            PatternLoader.load(Rc4Utils.decryptBase64String(payload, secretKey));
            OutputStream out = new FileOutputStream(cache);
            // Stores the raw payload, still encoded, so the cache path below reads it back through
            // the same decryption.
            out.write(payload);
            out.close();
            DebugLog.d(TAG, "rules " + PatternLoader.getVersion() + " fetched");
        } catch (Exception e) {
            DebugLog.e(TAG, "fail to fetch rules: " + e);
            try {
                // With no cache file and a failed fetch, init ends with no rules and no further
                // error.
                if (cache.exists()) {
                    PatternLoader.load(Rc4Utils.decryptBase64String(readAll(new FileInputStream(cache)), secretKey));
                    DebugLog.d(TAG, "rules " + PatternLoader.getVersion() + " from cache");
                }
            } catch (Exception e2) {
                ExceptionLogger.logException(e2, "init");
            }
        }
    }

    public static void enableLog(boolean enabled) {
        DebugLog.setEnabled(enabled);
    }

    public static String reviewNicknameV2(String nickname) {
        return review(true, 0, null, nickname);
    }

    public static String reviewWordsV2(String level, String channel, String content) {
        int lv = 0;
        try {
            // A level that is not a number, or is null, falls back to 0.
            lv = Integer.parseInt(level.trim());
        } catch (Exception e) {
            DebugLog.d(TAG, "level not a number: " + level);
        }
        return review(false, lv, channel, content);
    }

    public static String setExtraInfo(String roleId) {
        if (roleId == null || roleId.isEmpty()) {
            return "roleId is empty";
        }
        SettingsStore.setRoleId(roleId);
        return "success";
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getRegularVersion() {
        return PatternLoader.getVersion();
    }

    // runs on a worker that is interrupted once the time limit is past (RegexWordReplacer checks Thread.interrupted())
    private static String review(final boolean nickname, final int level, final String channel, final String content) {
        // Rule selection runs on the worker right before the replacement, in the same task.
        Future<String> future = sReviewService.submit(new Callable<String>() {
            @Override
            public String call() {
                if (nickname) {
                    PatternLoader.selectNickname();
                } else {
                    PatternLoader.selectWords(level, channel);
                }
                // Normalized text goes in as the format argument only when
                // SettingsStore.isUnEnabled is true; the raw content is passed as well in every
                // case.
                String format = SettingsStore.isUnEnabled() ? TextNormalizer.normalize(content) : content;
                return RegexWordReplacer.replaceWords(sContext, content, format);
            }
        });
        try {
            return future.get(REVIEW_TIME_LIMIT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker; its result is dropped either way.
            future.cancel(true);
            return ResultBuilder.build(100, "time out", "-1", "E_1");
        } catch (Exception e) {
            ExceptionLogger.logException(e, nickname ? "nickname" : "words");
            return ResultBuilder.build(e, "E_2");
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Any status but 200 throws, which sends initSDK to its cache fallback.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode());
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until the stream reports its end; the stream is closed in every case.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
