/*
 * Holds one app's caching and upload settings and converts them to and from JSON. The private
 * constructor fills defaults, and the two factories overwrite them from a JSON object. fromJson
 * reads the stored form that toJson writes, with upload_interval already in milliseconds, while
 * fromJsonSeconds takes upload_interval in seconds. The source field records which path built the
 * object, and isDefault reports whether it came from the no-argument constructor.
 */
package com.netease.mcount.runtime;

import com.netease.mcount.LogLevel;
import com.netease.mcount.upload.UploadConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheConfig {

    private final int source;  // 0: 默认、1：fromJson、2：fromJsonSeconds
    public boolean enabled;
    /**
     * Milliseconds; AlarmScheduler hands it to the executor with TimeUnit.MILLISECONDS.
     */
    public long uploadInterval;
    public boolean uploadOnlyWifi;
    public int uploadBatch;
    public int maxCacheItems;
    public int maxItemsPerRound;
    /**
     * Seconds; LogManager multiplies it by 1000 before comparing it with the current time.
     */
    public long expireTime;
    public boolean compress;
    public List<String> excludeKeys;
    public String baseTransactionId;
    public String logLevel;
    /**
     * Seconds since the epoch, not milliseconds.
     */
    public long timestamp;
    public String excludeStepPattern;

    public UploadConfig drpfConfig;

    public CacheConfig() {
        this(0); // 默认为source=0，代表标准配置
    }

    private CacheConfig(int source) {
        this.source = source;

        // 缺省参数
        enabled = false;
        // 10 000 ms, giving a tick every ten seconds.
        uploadInterval = 10 * 1000L;
        uploadOnlyWifi = true;
        uploadBatch = 50;
        maxCacheItems = 10000;
        maxItemsPerRound = 100;
        // 7 × 24 × 3600 = 604 800 seconds, one week.
        expireTime = 7 * 24 * 3600L;
        compress = false;
        excludeKeys = new ArrayList<>();
        baseTransactionId = "";
        logLevel = LogLevel.DISABLED.name();
        timestamp = System.currentTimeMillis() / 1000L;
        excludeStepPattern = "";

        drpfConfig = new UploadConfig();
    }


    /**
     * A missing or mistyped required key throws JSONException, which ConfigHolder.loadConfig
     * catches to fall back to defaults; exclude_keys, log_level and exclude_step_pattern are read
     * with opt methods and may be absent.
     */
    public static CacheConfig fromJson(JSONObject obj) throws JSONException {  // 本地
        CacheConfig config = new CacheConfig(1);

        config.enabled = obj.getBoolean("enabled");
        config.uploadInterval = obj.getInt("upload_interval");
        config.uploadOnlyWifi = obj.getBoolean("upload_only_wifi");
        config.uploadBatch = obj.getInt("upload_batch");
        config.maxCacheItems = obj.getInt("max_cache_items");
        config.maxItemsPerRound = obj.getInt("max_items_one_round");
        config.expireTime = obj.getLong("expire_time");
        config.compress = obj.getBoolean("compress");
        config.excludeKeys = new ArrayList<>();
        JSONArray jsonArrayKeys = obj.optJSONArray("exclude_keys");
        if (jsonArrayKeys != null) {
            for (int i = 0; i < jsonArrayKeys.length(); i++) {
                config.excludeKeys.add(jsonArrayKeys.getString(i));
            }
        }
        config.baseTransactionId = obj.getString("base_transaction_id");
        config.logLevel = obj.optString("log_level", LogLevel.DISABLED.name());
        // Stamped with the load time, because toJson writes no timestamp.
        config.timestamp = System.currentTimeMillis() / 1000L;
        config.excludeStepPattern = obj.optString("exclude_step_pattern");

        config.drpfConfig = UploadConfig.fromLocalJson(obj.optJSONObject("drpf_config"));

        return config;
    }


    public static CacheConfig fromJsonSeconds(JSONObject obj) throws JSONException {
        CacheConfig config = new CacheConfig(2);

        config.enabled = obj.getBoolean("enabled");
        // Seconds to milliseconds: a value of 30 becomes 30 000.
        config.uploadInterval = obj.getInt("upload_interval") * 1000L;
        config.uploadOnlyWifi = obj.getBoolean("upload_only_wifi");
        config.uploadBatch = obj.getInt("upload_batch");
        config.maxCacheItems = obj.getInt("max_cache_items");
        config.maxItemsPerRound = obj.getInt("max_items_one_round");
        config.expireTime = obj.getLong("expire_time");  // 原格式就是秒
        config.compress = obj.getBoolean("compress");
        config.excludeKeys = new ArrayList<>();
        JSONArray jsonArrayKeys = obj.optJSONArray("exclude_keys");
        if (jsonArrayKeys != null) {
            for (int i = 0; i < jsonArrayKeys.length(); i++) {
                config.excludeKeys.add(jsonArrayKeys.getString(i));
            }
        }
        config.baseTransactionId = obj.getString("base_transaction_id");
        config.logLevel = obj.optString("log_level", LogLevel.DISABLED.name());
        // Unlike fromJson, this keeps a timestamp supplied in the JSON.
        config.timestamp = obj.optLong("timestamp", System.currentTimeMillis() / 1000L);
        config.excludeStepPattern = obj.optString("exclude_step_pattern");

        // drpfConfig keeps the default UploadConfig set by the constructor, since this path reads
        // no drpf_config.
        return config;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("enabled", enabled);
        // Written in milliseconds, so the result must be read back with fromJson, not
        // fromJsonSeconds.
        obj.put("upload_interval", uploadInterval);
        obj.put("upload_only_wifi", uploadOnlyWifi);
        obj.put("upload_batch", uploadBatch);
        obj.put("max_cache_items", maxCacheItems);
        obj.put("max_items_one_round", maxItemsPerRound);
        obj.put("expire_time", expireTime);
        obj.put("compress", compress);
        obj.put("exclude_keys", new JSONArray(excludeKeys));
        obj.put("base_transaction_id", baseTransactionId);
        obj.put("log_level", logLevel);
        obj.put("exclude_step_pattern", excludeStepPattern);

        // drpf_config is written only when a value is set.
        if (drpfConfig != null) {
            obj.put("drpf_config", drpfConfig.toLocalJson());
        }

        return obj;
    }


    /**
     * True only for objects built by the public no-argument constructor; ConfigHolder.isCustomized
     * relies on this.
     */
    public boolean isDefault() {
        return source == 0;
    }


}
