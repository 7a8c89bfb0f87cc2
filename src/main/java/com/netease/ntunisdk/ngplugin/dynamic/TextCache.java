/*
 * Keeps one shared instance that downloads remote text files, caches them on disk under names
 * equal to their hash, and records per-key on/off switches. register checks the global server flag
 * and server URL. It then either records the key as disabled at once, or submits a pool task that
 * initialises HttpDns and runs download. download compares the remote hash with the one saved in
 * SharedPreferences under key + "hash", reuses or refetches the file, retries once, and on an
 * exception falls back to the local cache. Each download outcome ends in the private callback,
 * which fills switchHashMap for isEnable. initConfig must run first, since it sets textDir and
 * sharedPreferences.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.httpdns.HttpDns;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TextCache {

    private static final String TAG = "TextCache";
    private SharedPreferences sharedPreferences = null;
    private String textDir = "";
    private String mLanguage;
    private String jfGameId;

    private final Callback callback;
    /**
     * TextResources reads this map, looking up values by resource entry name.
     */
    public ConcurrentHashMap<String, String> textHashMap = new ConcurrentHashMap<>(); // 文案内容

    /**
     * Maps each registered url key to its switch; the callback and disable write it, and isEnable
     * reads it.
     */
    private final ConcurrentHashMap<String, DynamicTextConfig> switchHashMap = new ConcurrentHashMap<>(); // 文案开关
    /**
     * With an unbounded LinkedBlockingQueue, extra tasks queue instead of being rejected. The pool
     * then does not grow past its core size.
     */
    private final ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(PluginConstant.CORE_POOl_SIZE, PluginConstant.MAXIMUM_POOL_SIZE, PluginConstant.KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    public interface Callback {
        void onFinish(String url, boolean enable, PluginCallback callback);
    }

    private static volatile TextCache instance;

    private TextCache() {
        // Lets idle core threads exit after KEEP_ALIVE_TIME seconds, so the pool holds no threads
        // between registrations.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // Each finished registration, whether enabled, disabled or failed, passes through here:
        // the switch is stored first, then the caller's PluginCallback runs if given.
        callback = new Callback() {
            @Override
            public void onFinish(String url, boolean enable, PluginCallback pluginCallback) {
                switchHashMap.put(url, new DynamicTextConfig(enable));
                PluginLogger.detail(TAG + " TextCache init success: " + enable + " switchHashMap put url: " + url);
                if (pluginCallback != null) {
                    pluginCallback.onFinish();
                }
            }
        };
    }

    /**
     * Double-checked locking; instance is volatile so other threads see a fully constructed
     * object.
     */
    public static TextCache getInstance() {
        if (instance == null) {
            synchronized (TextCache.class) {
                if (instance == null) {
                    instance = new TextCache();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the trimmed TEXT_SERVER_FLAG to -1, 0 or 1. For example, "8" gives 0 and " 3 " gives 1.
     * A non-numeric flag throws in parseInt, so publish keeps its initial -1.
     */
    private static int getPublish() {
        int publish = -1;
        try {
            publish = Integer.parseInt(PluginConstant.TEXT_SERVER_FLAG.trim());
            if (publish == -1) {
                return -1;
            }
            if (publish == 0 || publish == 8 || publish == 10 || publish == 11) {
                publish = 0;
            } else {
                publish = 1;
            }
        } catch (Exception ignored) {

        }
        return publish;
    }

    // 删除动态文案文件夹下所有文件
    public void removeAllTextFile(Context context) {
        // Uses the same folder that initConfig assigns to textDir. The saved hashes in
        // SharedPreferences are left in place.
        String path = context.getFilesDir().getAbsolutePath() + File.separator + "ngplugin";
        File dir = new File(path);
        PluginLogger.detail(TAG + " removeAllTextFile result: " + DynamicTextUtils.deleteDirectory(dir));
    }

    public void initConfig(Context context) {
        textDir = context.getFilesDir().getAbsolutePath() + File.separator + "ngplugin";
        File textFile = new File(textDir);
        if (!textFile.exists()) {
            boolean mkdirs = textFile.mkdirs();
            if (mkdirs) {
                PluginLogger.detail(TAG + " dynamic text folder created successfully: " + textFile);
            } else {
                PluginLogger.detail(TAG + " dynamic text folder creation failed: " + textFile);
            }
        }
        // Local hashes live in the private "data" preferences. Until this runs, loadLocalHash
        // returns "" and fetchLocalHash does nothing.
        sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        PluginLogger.d(TAG + " init the dynamic text configuration");
    }

    /**
     * 注册动态文案
     *
     * @param enable   是否打开注册
     * @param url      远端code拉取url key
     * @param region   当前语言类型
     * @param pluginCallback 回调处理
     */
    public void register(boolean enable, String url, final String region, final PluginCallback pluginCallback) {
        // Passes a null context, which fetchRemoteLanguage forwards to HttpDns.init.
        register(null, enable, url, region, pluginCallback);
    }

    /**
     * 注册动态文案
     *
     * @param context 注册使用的上下文
     * @param enable   是否打开注册
     * @param url      拉取远端code key
     * @param region   当前语言类型
     * @param pluginCallback 回调处理
     */
    public void register(final Context context, final boolean enable, final String url, final String region, final PluginCallback pluginCallback) {
        PluginLogger.detail(TAG + " register enable: " + enable + " switchHashMap put urlKey: " + url);
        // Returns without invoking pluginCallback when the flag is "-1" or no server URL is
        // available. An empty url likewise leads to no callback.
        if (PluginConstant.TEXT_SERVER_FLAG.equals("-1") || TextUtils.isEmpty(DynamicTextUtils.getServerUrl())) {
            return;
        }
        mLanguage = region;
        if (!TextUtils.isEmpty(url)) {
            if (!enable) {
                // A disabled key is recorded synchronously on the caller's thread, with no network
                // work.
                callback.onFinish(url, false, pluginCallback);
                return;
            }
    // 避免主线程阻塞，安排任务去初始化 httpdns，下载和注册放在子线程进行
            threadPoolExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String language;
                    // The "pt-br" region fetches the "pt-pt" language.
                    if (region.equals("pt-br")) {
                        language = "pt-pt";
                    } else {
                        language = region;
                    }
                    TextCache.getInstance().fetchRemoteLanguage(context, url, language, pluginCallback);
                }
            });
        }
    }

    private void fetchRemoteLanguage(Context context, String url, String language, PluginCallback pluginCallback) {
        int publish = PluginConstant.PUBLISH_AREA;
        // A PUBLISH_AREA of -1 passes a null context to HttpDns. jfGameId is whatever setJfGameId
        // last stored, possibly null.
        HttpDns.getInstance().init(publish == -1 ? null : context, jfGameId, publish, PluginConstant.TEXT_APP_MODE == 1);
        PluginLogger.detail(TAG + " The downloaded url is " + url + "The current language type is " + language);
        TextCache.getInstance().download(url, language, pluginCallback);
    }

    public void setJfGameId(String jfGameId) {
        this.jfGameId = jfGameId;
    }

    public void registerAll() {
        registerAll(null);
    }

    public void registerAll(final Context context) {
    }


    /**
     * 初始化动态文案
     */
    public void init(String textServerFlag, int publishArea) {
        setTextServerFlag(textServerFlag);
        setPublishArea(publishArea);
    }

    /**
     * 设置动态文案的标识
     *
     * @param textServerFlag 动态文案的标识，为空时不修改
     */
    public void setTextServerFlag(String textServerFlag) {
        // An empty flag keeps the current value, so init(null, area) only changes the area.
        if (!TextUtils.isEmpty(textServerFlag)) {
            PluginConstant.TEXT_SERVER_FLAG = textServerFlag;
        }
    }

    /**
     * 设置文案发布地区
     *
     * @param publishArea 发布地区
     */
    public void setPublishArea(int publishArea) {
        // Writes a global static that fetchRemoteLanguage reads on the next registration.
        PluginConstant.PUBLISH_AREA = publishArea;
    }

    /**
     * Language type switching, adjusting the text hashMap
     *
     * @param hashcode key of the sharedPreference of the current language text
     * @param region type of the latest currentLanguage
     */

    public void updateRegion(String hashcode, String region) {
        // hashcode is the preferences key (the url key), not the hash itself. Its saved hash names
        // the cached file, which is reparsed for the new region.
        PluginLogger.d(TAG + " The language is reset. the latest language type is  " + region);
        updateRegionValue(hashcode, region);
        updateTextHashMap(hashcode, region);
    }

    private void updateRegionValue(final String hashcode, final String region) {
    }

    private void updateTextHashMap(String hashcode, String region) {
        // An unknown key yields an empty hash, so the path becomes textDir plus a bare separator.
        loadDynamicText(loadLocalHash(hashcode), region);
        PluginLogger.detail(TAG + " The text is dynamically executed to update the HashMap. The current language is" + region);
    }

    public void disable(String url) {
        // Overrides any earlier switch, so isEnable(url) returns false afterwards.
        switchHashMap.put(url, new DynamicTextConfig(false));
    }

    /**
     * 1.对remote获取的hash值进行对比，如果和local hash值一样，那么就直接使用本地缓存文案,并将状态结果返回给发送端
     * 2.对remote获取的hash值进行对比，如果和local hash值不一样，那么就下载远端文案，并更新本地缓存文案，同时ramove掉之前的缓存文案，使用远端文案更新缓存文案
     */
    private void download(String url, String language, PluginCallback pluginCallback) {
        String localHash = TextCache.getInstance().loadLocalHash(url);
        boolean localLoaded = false;
        try {
            boolean flag1 = false;
            boolean flag2 = false;
            String fullUrl = DynamicTextUtils.getServerUrl() + url;
            // Element 0 is the remote hash and element 1 the download URL; fewer than two elements
            // means disabled.
            List<String> remoteHash = DynamicTextUtils.loadRemoteHash(fullUrl);
            if (remoteHash.size() < 2) {
                if (callback != null) {
                    callback.onFinish(url, false, pluginCallback);
                    return;
                }
            }
            String hash = remoteHash.get(0);
            String downloadUrl = remoteHash.get(1);
            // Example: local "a1" and remote "b2" leads to a fresh download. A remote "a1", or an
            // empty remote hash, reuses the cached file named by the remote hash.
            if (!TextUtils.isEmpty(hash) && !hash.equals(localHash)) {
                PluginLogger.detail(TAG + " hash changed. reset download Url as: " + fullUrl);
                // 语言缓存文件的名字，直接用的的hash；当语言变换的时候，加载新的语言包解析
                flag1 = TextCache.getInstance().downloadAndLoading(url, language, downloadUrl, hash, localHash);
                PluginLogger.detail(TAG + " the hash is changed. and the result of re-downloading is: " + flag1);
            } else {
                PluginLogger.detail(TAG + " The hash does not change. the original cache file is used");
                flag1 = TextCache.getInstance().flushText(hash, language);
                PluginLogger.detail(TAG + " The hash remains unchanged. and the result of running the original cache file is: " + flag1);
            }
            // Any first-pass failure, including a failed download, triggers one more full
            // download-and-parse with the same URL and hash.
            if (!flag1) {
                PluginLogger.d(TAG + " failed to load for the first time. reload " + fullUrl);
                flag2 = TextCache.getInstance().downloadAndLoading(url, language, downloadUrl, hash, localHash);
                PluginLogger.d(TAG + " the first load fails, and the result of the reload is " + flag2);
            }
            if (callback != null) {
                // The key counts as enabled if either attempt succeeded.
                callback.onFinish(url, flag1 || flag2, pluginCallback);
            }
        } catch (Exception e) {
            // 如果本地缓存有历史文案，尝试解析
            if (localHash != null && !TextUtils.isEmpty(localHash)) {
                PluginLogger.detail(TAG + " the remote copy fails to load. the hash value exists. and the local cache copy is used");
                localLoaded = getInstance().flushText(localHash, language);
                if (localLoaded) {
                    PluginLogger.detail(TAG + " the remote copy failed to load, but the local cache was used successfully");
                } else {
                    PluginLogger.detail(TAG + " failed to load remote copy, failed to use local cache");
                }
            }

            if (callback != null) {
                callback.onFinish(url, localLoaded, pluginCallback);
            }
        }
    }

    // fetching, parsing and updating local parameter
    public boolean downloadAndLoading(String url, String language, String downloadUrl, String hash, String localHash) {
        // The new hash is saved only after both fetch and parse succeed. After a failure, the next
        // run compares against the old hash again.
        boolean flag2 = fetchDynamicText(downloadUrl, hash, localHash);
        if (flag2) {
            flag2 = flushText(hash, language);
        }
        if (flag2) {
            fetchLocalHash(url, hash);
        }
        return flag2;
    }

    public boolean flushText(String localHash, String language) {
        // A null or empty language fails before any file is touched.
        if (language == null || TextUtils.isEmpty(language)) {
            return false;
        }
        return loadDynamicText(localHash, language);
    }

    public boolean loadDynamicText(String localHash, String language) {
         // The cache file's name is the hash, inside textDir.
         return DynamicTextUtils.parserCachedFile(language, textDir + File.separator + localHash);
    }

    private boolean fetchDynamicText(String downloadUrl, String hash, String localHash) {
        // Rejects hashes with a path part, or equal to "." or "..", so the file lands directly in
        // textDir. For example, "x/y" has name "y" and is rejected.
        if (!hash.equals(new File(hash).getName()) || hash.equals(".") || hash.equals("..")) {
            return false;
        }
        // When an older hash exists, its file path is passed along; otherwise null is passed.
        if (!TextUtils.isEmpty(localHash)) {
            return DynamicTextUtils.downloadAndUpdateCache(downloadUrl, hash, textDir + File.separator + hash, textDir + File.separator + localHash);
        }
        return DynamicTextUtils.downloadAndUpdateCache(downloadUrl, hash, textDir + File.separator + hash, null);
    }

    public final boolean isEnable(String hashCode) {
        // Keys with no recorded switch, including those still downloading, read as disabled.
        if (TextUtils.isEmpty(hashCode)) {
            return false;
        }
        if (switchHashMap.get(hashCode) != null) {
            return switchHashMap.get(hashCode).isEnable();
        }
        return false;
    }

    public String loadLocalHash(String key) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return "";
        }
        // The key is stored with "hash" appended, so url "abc" is stored as "abchash".
        return sharedPreferences.getString(key + "hash", "");
    }

    // update local hash value
    private void fetchLocalHash(String key, String localHash) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return;
        }
        // apply() writes asynchronously, so the in-memory value updates before the disk copy.
        sharedPreferences.edit().putString(key + "hash", localHash).apply();
    }
}
