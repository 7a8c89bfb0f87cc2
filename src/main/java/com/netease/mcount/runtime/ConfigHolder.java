/*
 * Keeps per-app runtime settings: upload endpoint fields, file names and the cached CacheConfig.
 * On its first call, loadConfig parses the config stored through Prefs with CacheConfig.fromJson,
 * falling back to defaults when the stored text can't be parsed. saveConfig replaces the cached
 * copy and writes it back. Other classes reach one shared holder per appKey/appName through
 * getInstance.
 */
package com.netease.mcount.runtime;

import android.content.Context;

import com.netease.mcount.Defaults;
import com.netease.mcount.storage.Prefs;
import com.netease.mcount.util.CommonUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHolder {

    private final static Map<String, ConfigHolder> instances = new ConcurrentHashMap<String, ConfigHolder>();
    public static ConfigHolder getInstance(String appKey, String appName) {
        String key = CommonUtil.joinKey(appKey, appName);
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    ConfigHolder instance = new ConfigHolder(appKey, appName);
                    instances.put(key, instance);
                }
            }
        }
        return instances.get(key);
    }

    public String appKey;
    public String appName;
    public boolean encrypted = false;
    public String primaryFileName = Defaults.PRIMARY_FILE_NAME;
    /**
     * Static, so shared by every holder regardless of app.
     */
    public static long lastSyncTime = 0L;
    public static long syncVersion = -1L;
    public volatile String uploadUrl;
    public volatile String uploadToken;
    public volatile String uploadHost;
    public volatile String uploadPath;
    public boolean plainOnly = false;
    public String secondaryFileName = Defaults.SECONDARY_FILE_NAME;
    public int mode = 0;

    private volatile CacheConfig config = null;

    public ConfigHolder(String appKey, String appName) {
        this.appKey = appKey;
        this.appName = appName;
    }

    public CacheConfig loadConfig(Context context) {
        if (config == null) {
            // Locks on the class, so first loads for different apps wait on each other.
            synchronized (ConfigHolder.class) {
                if (config == null) {
                    try {
                        Prefs prefs = new Prefs(context, appKey, appName);

                        JSONObject jsonObj = new JSONObject(prefs.getConfig());
                        config = CacheConfig.fromJson(jsonObj);
                    } catch (JSONException e) {
                        CommonUtil.log(appKey, appName, "failed to load config from storage.\n" + e.getMessage());
                        // A default config has source 0, so isCustomized then returns false.
                        config = new CacheConfig();
                    }
                }
            }
        }
        return config;
    }

    public String getFileName() {
        // Mode 1 selects the secondary name; every other value gives the primary.
        return 1 == mode ? secondaryFileName : primaryFileName;
    }

    public synchronized void saveConfig(Context context, CacheConfig config) {
        if (config == null) return;

        // The cached copy is replaced before writing, so it takes effect even if serialising
        // fails.
        this.config = config;
        try {
            Prefs prefs = new Prefs(context, appKey, appName);
            JSONObject jsonObj = config.toJson();
            prefs.setConfig(jsonObj.toString());
            // Saving a new config also resets the stored transaction id suffix to zero.
            prefs.setTransactionIdSuffix(0);
        } catch (JSONException e) {
            CommonUtil.logException(e);
        }
    }

    public boolean isCustomized(Context context) {
        return !loadConfig(context).isDefault();
    }

}
