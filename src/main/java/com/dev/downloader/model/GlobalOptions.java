/*
 * Holds process-wide download settings: per-client option records keyed by name, plus shared
 * protocol, mode, background-alive and JVM-retry settings. init must run first, because it creates
 * optionsMap with its "default" entry and fixes the default cache folder. set then applies a JSON
 * document in two passes: first its "appendoptions" object to the "append" entry, then its
 * "options" object to the named entry. These passes push side effects into XyVodPlugin, Worker,
 * HttpDnsModel2, DaemonUtil and JvmRetryUtil. Readers query the state through name-keyed getters;
 * the protocol flag is cleared when read, and the cache flag is cleared when the cache is fetched.
 */
package com.dev.downloader.model;

import android.content.Context;
import android.text.TextUtils;

import com.dev.downloader.constant.Version;
import com.dev.downloader.plugin.XyVodPlugin;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ContextRef;
import com.dev.downloader.utils.JvmRetryUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.kas.DaemonUtil;
import com.netease.ntunisdk.okhttp3.Cache;
import com.netease.ntunisdk.okhttp3.Protocol;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalOptions {
    private static final String TAG = "GlobalOptions";
    /**
     * Marker file name; if a file with this name exists in the app's external files dir when init
     * runs, HTTP/2 starts disabled.
     */
    private static final String H2CloseFileName = "orbit_h2_close";
    /**
     * 524288; any nonzero netlimit below this is reset to 0.
     */
    private static final int MIN_NETLIMIT = 512 * 1024;

    //全局配置作用于default
    public static HashMap<String, ClientOptions> optionsMap;

    /**
     * Shared by all client names; only a non-append set pass that names a known mode other than
     * none changes it.
     */
    public static Mode mode = Mode.Default;
    private static boolean h2Enable = true;
    private static boolean h3Enable = false;
    /**
     * Set when an incoming h2 value differs from the current one, and cleared by
     * isProtocolChanged.
     */
    private static boolean protocolChanged = false;
    private static final List<Protocol> quic_all = Arrays.asList(Protocol.QUIC, Protocol.HTTP_2, Protocol.HTTP_1_1);
    private static final List<Protocol> http1Only = Collections.singletonList(Protocol.HTTP_1_1);

    /**
     * Filled by init and used as the cache path when a cache object gives no path.
     */
    private static String defaultCacheFolderPath = null;

    /**
     * Tracks whether DaemonUtil is active; it falls back to false if DaemonUtil.init fails.
     */
    public static boolean kasEnable = false;

    /**
     * Each value string is what the "mode" option must equal after lowercasing; None also serves
     * as the no-match marker, so "none" can never be applied.
     */
    public enum Mode {
        None("none"),
        Low("low"),
        Default("default"),
        High("high"),
        Extreme("extreme");
        public String value;
        Mode(String str) {
            value = str;
        }
    }

    /**
     * Must run before any other method, because every name lookup goes through optionsMap and only
     * this creates it. Calling it again replaces the map and drops earlier per-name options.
     */
    public static void init(Context context) {
        if (new File(context.getExternalFilesDir(null), H2CloseFileName).isFile()) {
            h2Enable = false;
        }

        defaultCacheFolderPath = new File(context.getExternalCacheDir(), "orbit.response.cache").getPath();

        optionsMap = new HashMap<>();
        optionsMap.put("default", new ClientOptions());
    }

    /**
     * The append section is applied before the named section, and only the named pass reaches
     * mode, protocol, resolve, background and jvm settings. If a section is absent, its pass does
     * nothing.
     */
    public static void set(String name, JSONObject options) throws JSONException {
        //先append
        setClientOptions("append", "appendoptions", options);
        //default/自定义的再覆盖
        setClientOptions(name, "options", options);

        print();
    }

    /**
     * Empty or null names map to "default". An unknown name gets a fresh ClientOptions stored on
     * first lookup, so merely querying a name makes it appear in print and get(JSONObject).
     */
    private static ClientOptions get(String name) {
        if (TextUtils.isEmpty(name)) {
            name = "default";
        }
        if (!optionsMap.containsKey(name)) {
            optionsMap.put(name, new ClientOptions());
        }
        return optionsMap.get(name);
    }

    /**
     * Only keys present in the section change the entry, except h2 and h3, which fall back to true
     * and false when absent.
     */
    private static void setClientOptions(String name, String field, JSONObject options) {
        JSONObject fieldObj = options.optJSONObject(field);
        if (fieldObj == null) {
            return;
        }

        ClientOptions clientOptions = get(name);

        // Sentinel meaning the netlimit key was absent, so the current limit is kept.
        final int NetLimit_Jump = -999;
        int netlimit = fieldObj.optInt("netlimit", NetLimit_Jump);
        boolean netLimitLogPrint = fieldObj.optBoolean("netlimitprint", LogUtil.forceLogopen);

        if (NetLimit_Jump != netlimit) {
            // Zero means no limit and is kept as is. For example, 100000 is below 524288 and
            // becomes 0 with log printing off, while 1048576 is stored with the requested print
            // flag. In both cases the value is also passed to XyVodPlugin.
            if (netlimit != 0 && MIN_NETLIMIT > netlimit) {
                LogUtil.w(TAG, "netlimit should not be less than " + MIN_NETLIMIT + ", but passed " + netlimit + ". netlimit reset to 0 now");
                clientOptions.netlimit = 0;
                clientOptions.netLimitLogPrint = false;

                XyVodPlugin.getInstance().setNetLimit(0L);
            } else {
                clientOptions.netlimit = netlimit;
                clientOptions.netLimitLogPrint = netLimitLogPrint;
                XyVodPlugin.getInstance().setNetLimit(netlimit);
            }
        }
        if (fieldObj.has("shownotificationbar")) {
            // shownotificationbar set to false turns notificationOff on.
            clientOptions.notificationOff = !fieldObj.optBoolean("shownotificationbar", true);
        }
        JSONObject cacheObj = fieldObj.optJSONObject("cache");
        if (cacheObj != null) {
            long capacity = cacheObj.optLong("capacity");
            // A cache is used only when enable is true and capacity is positive, so enable with
            // capacity 0 acts as disable.
            boolean enable = cacheObj.optBoolean("enable") && capacity > 0;
            boolean clean = cacheObj.optBoolean("clean");

            //未配置时使用默认路径
            String path = cacheObj.optString("path", defaultCacheFolderPath);
            File file = new File(path);

            if (enable) {
                changeIfNeed(clientOptions, file, capacity, clean);
            } else if (clientOptions.cacheInternal != null) {
                if (clean) {
                    cleanCache(clientOptions.cacheInternal);
                }

                clientOptions.cacheInternal = null;
                clientOptions.cacheChanged = true;
            } else if (clean){
                // No cache is held, so a throwaway Cache with maximum size 1 is opened on the path
                // just to evict what is stored there.
                cleanCache(new Cache(file, 1));
            }
        }
        //append不设置以下参数
        if ("append".equalsIgnoreCase(name)) {
            return;
        }
        // Matching is case-insensitive through lowercasing. Unknown values keep the current mode;
        // a match is also passed to Worker.changeMode.
        String modeStr = fieldObj.optString("mode").toLowerCase(Locale.US);
        if (!TextUtils.isEmpty(modeStr)) {
            Mode modeTmp = Mode.None;
            for (Mode mode: Mode.values()) {
                if (TextUtils.equals(mode.value, modeStr)) {
                    modeTmp = mode;
                }
            }

            if (Mode.None != modeTmp) {
                mode = modeTmp;
                Worker.changeMode(mode);
            }
        }
        // h2 defaults to true, so a named section without it re-enables HTTP/2 and may raise
        // protocolChanged; h3 likewise resets to false when absent.
        boolean tmp = fieldObj.optBoolean("h2", true);
        if (tmp != h2Enable) {
            protocolChanged = true;
        }
        h2Enable = tmp;
        h3Enable = fieldObj.optBoolean("h3");
        // Each resolve entry maps a host to one address string and replaces that host's
        // HttpDnsModel2 entry.
        JSONObject resolve = fieldObj.optJSONObject("resolve");
        if (null != resolve) {
            Iterator<String> it = resolve.keys();
            while (it.hasNext()) {
                String key = it.next();
                HttpDnsModel2.update(key, new String[]{resolve.optString(key)});
            }
        }
        // DaemonUtil is touched only when the value changes; if enabling fails, kasEnable returns
        // to false and an error is logged.
        if (fieldObj.has("backgroundalive")) {
            boolean backgroundalive = fieldObj.optBoolean("backgroundalive");
            if (kasEnable != backgroundalive) {
                kasEnable = backgroundalive;
                if (kasEnable) {
                    if (!DaemonUtil.init(ContextRef.getInstance(null).get())) {
                        kasEnable = false;
                        LogUtil.e(TAG, "kas disabled");
                    }
                } else {
                    DaemonUtil.disable();
                }
            }
        }
        // Only positive jvm values overwrite the JvmRetryUtil settings, and ratio is narrowed to
        // short.
        JSONObject jvmJson = fieldObj.optJSONObject("jvm");
        if (null != jvmJson) {
            long timeout = jvmJson.optLong("timeout");
            if (timeout > 0) {
                JvmRetryUtil.getInstance().timeout = timeout;
            }
            int ratio = jvmJson.optInt("ratio");
            if (ratio > 0) {
                JvmRetryUtil.getInstance().ratio = (short) ratio;
            }
            long leftBytes = jvmJson.optLong("left");
            if (leftBytes > 0) {
                JvmRetryUtil.getInstance().leftBytes = leftBytes;
            }
        }
    }

    /**
     * When clean is set, the current cache is evicted first. It is then replaced only if none
     * exists or its directory (compared case-insensitively) or maximum size differs. For example,
     * a 100 MB cache at the same path asked to hold 200 MB is replaced and cacheChanged is set.
     * When nothing is replaced, cacheChanged keeps its previous value.
     */
    private static void changeIfNeed(ClientOptions clientOptions, File cacheDir, long capacity, boolean clean) {
        if (clean) {
            if (clientOptions.cacheInternal != null) {
                cleanCache(clientOptions.cacheInternal);
            }
        }

        //不存在 或者 存在但完成不一致
        if (clientOptions.cacheInternal == null ||
                !clientOptions.cacheInternal.directory().getPath().equalsIgnoreCase(cacheDir.getPath())
                || clientOptions.cacheInternal.maxSize() != capacity) {
            clientOptions.cacheInternal = new Cache(cacheDir, capacity);
            if (clean) {
                cleanCache(clientOptions.cacheInternal);
            }
            clientOptions.cacheChanged = true;
        }
    }

    /**
     * A null cache is ignored; I/O failures during eviction are logged and swallowed.
     */
    private static void cleanCache(Cache cache) {
        if (cache != null) {
            try {
                cache.evictAll();
            } catch (IOException e) {
                LogUtil.w(TAG, "cache.evict: " + e);
            }
        }
    }

    /**
     * Fills obj with a fixed status header, then puts the default entry's netlimit and the global
     * mode under "options". Every other entry's netlimit goes under its name plus "options", so
     * the append entry appears as "appendoptions". A null obj is ignored.
     */
    public static void get(JSONObject obj) throws JSONException {
        if (obj == null) {
            return;
        }
        obj.putOpt("filename", "__DOWNLOAD_OPTIONS__");
        obj.putOpt("filepath", "__DOWNLOAD_OPTIONS__");
        obj.putOpt("type", "global");
        obj.putOpt("code", 0);
        obj.putOpt("version", "3.11.4");
        obj.putOpt("error", "");
        ClientOptions defaultOptions = get("default");
        JSONObject defaultObj = new JSONObject();
        defaultObj.putOpt("netlimit", defaultOptions.netlimit);
        defaultObj.putOpt("mode", mode.value);
        obj.putOpt("options", defaultObj);

        for (Map.Entry<String, ClientOptions> entry: optionsMap.entrySet()) {
            String key = entry.getKey();
            if (Untitles.equalsIgnoreCase(key, "default")) {
                continue;
            }

            ClientOptions value = entry.getValue();
            JSONObject cObj = new JSONObject();
            cObj.putOpt("netlimit", value.netlimit);

            obj.putOpt(key + "options", cObj);
        }
    }

    private static void print(String name, ClientOptions clientOptions) {
        String msg = name + "{" + "netlimit: " + clientOptions.netlimit + ", cache: " + cache2String(clientOptions) + "}";
        //限速打开认为是异常
        if (clientOptions.netlimit > 0) {
            LogUtil.w(TAG, msg);
        } else {
            LogUtil.i(TAG, msg);
        }
    }

    public static void print() {
        for (Map.Entry<String, ClientOptions> entry: optionsMap.entrySet()) {
            print(entry.getKey(), entry.getValue());
        }
        LogUtil.i(TAG, "mode: " + mode + ", h2: " + h2Enable + ", version: 3.11.4, backgroundalive: " + kasEnable);

        LogUtil.i(TAG, "UA: " + Version.UA);
    }

    /**
     * 返回HTTP协议版本
     * */
    public static List<Protocol> getProtocols() {
        // With HTTP/2 on, QUIC, HTTP/2 and HTTP/1.1 are offered; with it off, only HTTP/1.1.
        return h2Enable ? quic_all : http1Only;
    }

    public static boolean isH3Enable() {
        return h3Enable;
    }

    /**
     * Formats the cache as true#maxSize#directory, or false## when the entry holds no cache.
     * Looking up the name creates the entry if needed.
     */
    public static String cache2String(String name) {
        ClientOptions clientOptions = get(name);

        if (clientOptions.cacheInternal == null) {
            return "false##";
        }

        return "true" + "#" + clientOptions.cacheInternal.maxSize() + "#" +
                clientOptions.cacheInternal.directory();
    }

    /**
     * Same format as the name-based overload, for an entry already in hand.
     */
    public static String cache2String(ClientOptions clientOptions) {
        if (clientOptions.cacheInternal == null) {
            return "false##";
        }

        return "true" + "#" + clientOptions.cacheInternal.maxSize() + "#" +
                clientOptions.cacheInternal.directory();
    }

    /**
     * Clears cacheChanged as it hands out the cache, so isCacheChanged must be checked before this
     * call to see a pending change. Returns null when caching is off.
     */
    public static Cache getCache(String name) {
        ClientOptions clientOptions = get(name);

        clientOptions.cacheChanged = false;
        return clientOptions.cacheInternal;
    }

    public static boolean isNotificationOff(String name) {
        ClientOptions clientOptions = get(name);
        return clientOptions.notificationOff;
    }

    /**
     * 返回协议变化
     * */
    public static boolean isProtocolChanged() {
        // Read-and-reset: after a change, only the first call returns true.
        boolean tmp = protocolChanged;

        //重置
        protocolChanged = false;
        return tmp;
    }

    public static boolean isCacheChanged(String name) {
        ClientOptions option = get(name);
        return option.cacheChanged;
    }

    public static int getNetLimit(String name) {
        ClientOptions option = get(name);
        return option.netlimit;
    }

    public static boolean shouldPrintNetLimitLog(String name) {
        ClientOptions option = get(name);
        return option.netLimitLogPrint;
    }

    /**
     * Per-name option record; setClientOptions and changeIfNeed write its fields, and the static
     * getters read them.
     */
    public static final class ClientOptions {
        //0表示不限速
        public int netlimit = 0;
        public boolean netLimitLogPrint = false;

        /**
         * Set whenever cacheInternal is replaced or dropped; only getCache clears it.
         */
        public boolean cacheChanged = false;
        public Cache cacheInternal = null;

        public boolean notificationOff = false;
    }

}
