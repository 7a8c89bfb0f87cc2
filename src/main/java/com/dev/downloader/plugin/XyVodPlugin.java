/*
 * Routes large patch downloads through the XYVodSDK PCDN layer. checkAndInit() starts the SDK once
 * with a hashed device id and a cache folder, then applies buffer size, network limit, version
 * blacklist and token id from config. intercept() rewrites qualifying request URLs to SDK URLs,
 * tags the requests with PcdnTag and records each task in ongoingPcdnQueue, whose size caps
 * concurrency in shouldIntercept(); removePcdnTaskRecord() frees that slot. collect() later reads
 * per-URL byte counts for tagged responses into a ReportInfo.
 */
package com.dev.downloader.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.PcdnTag;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.utils.HashUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.UniBaseUtil;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;
import com.onething.xyvod.XYVodSDK;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class XyVodPlugin extends Plugin {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile XyVodPlugin instance;
    /**
     * Set before INIT is attempted, so a failed INIT is never retried; a failure also flips state
     * to NotReady.
     */
    private boolean didInit = false;
    private String version = null;
    /**
     * Defaults to 2 MiB (2097152 bytes). It is replaced by config.pcdn.buffer at init and is only
     * pushed to the SDK when a network limit is set.
     */
    private long buffer = 2097152L;

    private XyVodPlugin() {
    }

    public static XyVodPlugin getInstance() {
        if (instance == null) {
            synchronized (XyVodPlugin.class) {
                if (instance == null) {
                    instance = new XyVodPlugin();
                }
            }
        }
        return instance;
    }

    private final static String TAG = "XyVodPlugin";

    @Override
    protected void check() {
        try {
            Class.forName("com.onething.xyvod.XYVodSDK");
            state = PluginState.Ready;
        } catch (Throwable t) {
            LogUtil.i("KnetH3", "check: " + t);
            state = PluginState.NotReady;
        }
    }

    public void checkAndInit(Context ctx, ConfigModel3 config) {
        if (ready() && !didInit) {
            didInit = true;
            // Falls back from the external cache to the external "pcdn" files dir, then to the
            // internal cache; if all three are null, INIT gets a null path.
            File folder = ctx.getExternalCacheDir();
            if (folder == null) {
                folder = ctx.getExternalFilesDir("pcdn");
            }
            if (folder == null) {
                folder = ctx.getCacheDir();
            }
            try {
                String md5 = UniBaseUtil.getUDID();
                // Uses the MD5 of the UDID when hashing yields a non-empty string, and the raw
                // UDID otherwise.
                String md5Hash = HashUtil.calculateMd5(md5);
                if (!TextUtils.isEmpty(md5Hash)) {
                    md5 = md5Hash;
                }
                int rt = XYVodSDK.INIT(
                        md5,
                        folder != null ? folder.getPath() : null,
                        false, 0x0);
                // Any nonzero return marks the plugin NotReady, so later ready() calls answer
                // false.
                if (rt != 0) {
                    state = PluginState.NotReady;
                } else {
                    XYVodSDK.SET_LOG_ENABLE(LogUtil.pcdnLogOpen);
                    // The buffer is stored before setNetLimit runs, so the limit call pushes the
                    // configured size. A null config or pcdn throws into the catch below, which
                    // skips the remaining settings while state stays Ready.
                    setBufferSize(config.pcdn.buffer);
                    setNetLimit(GlobalOptions.getNetLimit("default"));
                    // Mutates the shared config, so shouldIntercept sees pcdn disabled when the
                    // SDK version is blacklisted.
                    if (config.pcdn.versionBlacklist.contains(version())) {
                        config.pcdn.enable = false;
                        LogUtil.i(TAG, "pcdn blacklist close");
                    }
                    // For example, projectid 123 gives the token id "123_android".
                    XYVodSDK.SET_TOKEN_ID(String.format("%s_%s", config.projectid, "android"));
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public void onNetChanged() {
        if (ready() && didInit) {
            XYVodSDK.NETWORK_CHANGED();
        }
    }

    private long pre_check_time = 0L;

    public Response intercept(Interceptor.Chain chain, DownFile downloader) throws IOException {
        Request request = chain.request();
        if (shouldIntercept(downloader)) {
            String url = request.url().toString();
            // Skips URLs that already point at the SDK, so a request is not rewritten or recorded
            // twice.
            if (!XYVodSDK.IF_XYVOD_URL(url)) {
                url = XYVodSDK.URL_REWRITE(url, GlobalOptions.mode != GlobalOptions.Mode.Low ? 2 : 8);
                LogUtil.i(TAG, request.url() + "  -->  " + url);
                // The PcdnTag is how isXySdkStream() and collect() later recognize SDK-served
                // responses.
                request = request.newBuilder()
                        .tag(PcdnTag.class, PcdnTag.getInstance())
                        .url(url)
                        .build();
                appendPcdnTaskRecord(downloader);
            }
        }
        return chain.proceed(request);
    }

    public boolean shouldIntercept(DownFile downloader) {
        ConfigModel3 ss = downloader.base.config;
        boolean pcdnModelOpen = ss != null && ss.pcdn != null && ss.pcdn.enable;
        boolean belowSize = false;
        if (pcdnModelOpen) {
            long totalSize = downloader.size();
            // Despite its name, belowSize is true when the file size is at least pcdn.limit. For
            // example, limit 1048576 and size 500000 gives false, so that file skips PCDN.
            belowSize = totalSize >= ss.pcdn.limit; // 小于配置值, 不开启pcdn
        }
        // The cap applies only when this task's threadnum exceeds maxConcurrency. With
        // maxConcurrency 3, threadnum 4 and three recorded tasks, the limit is hit; threadnum 2
        // never hits it.
        boolean hitThreadLimit = pcdnModelOpen && downloader.base.threadnum > ss.pcdn.maxConcurrency && ongoingPcdnQueue.size() >= ss.pcdn.maxConcurrency;
        if (hitThreadLimit) {
            LogUtil.w(TAG, "reach pcdn max concurrency");
        }
        return downloader.isPatchType() && ready() && !hitThreadLimit && downloader.base.pcdn && belowSize;
    }

    @Deprecated
    public void checkSpeed() {
        if (ready() && didInit) {
            long now = System.currentTimeMillis();
            // Logs SDK info at most once per second.
            if (now - pre_check_time > 1000L) {
                pre_check_time = now;
                LogUtil.i("checkSpeed", "" + XYVodSDK.GET_INFO(null));
            }
        }
    }

    public String version() {
        // Fetched once after init and then cached; before that the method reports "unknown".
        if (TextUtils.isEmpty(version) && didInit && ready()) {
            version = XYVodSDK.GET_VERSION();
        }
        return TextUtils.isEmpty(version) ? "unknown" : version;
    }

    public void setNetLimit(long netLimit) {
        if (!ready() || !didInit) {
            return;
        }
        // A positive limit applies the stored buffer; otherwise the client buffer is set to 0.
        long newBuff = netLimit > 0 ? buffer : 0L;
        XYVodSDK.SET_LONG_VALUE(
                null,
                15 /* XYVOD_CLIENT_BUFFER */,
                newBuff
        );
        LogUtil.i(TAG, "xysdk set buffer: " + newBuff);
    }

    private void setBufferSize(long v) {
        buffer = v;
    }

    public boolean isXySdkStream(Response response) {
        return ready() && (response.request().tag(PcdnTag.class) != null);
    }

    /**
     * Holds simpleHashCode values. Equal hashes count as separate entries, and remove() drops one
     * matching entry.
     */
    private final ConcurrentLinkedQueue<Integer> ongoingPcdnQueue = new ConcurrentLinkedQueue<>();

    public void appendPcdnTaskRecord(DownFile task) {
        if (task != null) {
            ongoingPcdnQueue.add(task.simpleHashCode());
        }
    }

    public void removePcdnTaskRecord(DownFile task) {
        if (task != null) {
            ongoingPcdnQueue.remove(task.simpleHashCode());
        }
    }

    /**
     * synchronized so that concurrent calls read SDK info one at a time; every failure is
     * swallowed.
     */
    public synchronized void collect(Response response, ReportInfo reportInfo) {
        try {
            if (!ready()) {
                return;
            }
            if (response.request().tag(PcdnTag.class) == null) {
                return;
            }
            if (reportInfo == null) {
                LogUtil.e(TAG, "no report info instance");
                return;
            }
            String infoJson = XYVodSDK.GET_INFO(response.request().url().toString());
            if (!TextUtils.isEmpty(infoJson)) {
                LogUtil.i(TAG, "pcdn info: " + infoJson);
                try {
                    JSONObject jsonObject = new JSONObject(infoJson);
                    // reportInfo.collect receives the down_peer value first and the down_cdn value
                    // second.
                    long pcdn_down_bytes = jsonObject.optLong("down_cdn");
                    long cdn_down_bytes = jsonObject.optLong("down_peer");
                    reportInfo.collect(cdn_down_bytes, pcdn_down_bytes);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.e(TAG, "" + ex);
                }
            } else {
                // An empty info string still records a zero sample.
                reportInfo.collect(0, 0);
            }
        } catch (Throwable t) {
            // ignore error
        }
    }

}
