/*
 * Upload settings with built-in defaults, readable from two JSON forms that use the same keys.
 * fromLocalJson reads upload_interval as milliseconds, the unit toLocalJson writes. fromServerJson
 * treats upload_interval as seconds and multiplies it by 1000. A missing or mistyped key makes the
 * whole parse fall back, to plain defaults for local JSON and to the agent's current config for
 * server JSON. A half-read set of values is therefore never returned.
 */
package com.netease.mcount.upload;

import com.netease.mcount.DRPFAgent;
import com.netease.mcount.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class UploadConfig {

    public boolean enabled = true;

    /**
     * The interval between the two upload tasks, unit - mills
     * default 10s
     */
    public long uploadInterval = 10000;

    /**
     * The max number of events to upload in one upload
     */
    public int uploadBatch = 50;

    /**
     * The stored max number of events
     */
    public int maxCacheItems = 10000;

    /**
     * The query max number of events one round
     */
    public int maxItemsOneRound = 100;

    /**
     * The expire time of events
     */
    public long expireTime = 7 * 24 * 60 * 60;    //7 days as default

    /**
     * whether enable the compress feature
     */
    public boolean compress = false;

    public static UploadConfig fromLocalJson(JSONObject jsonConfig) {
        UploadConfig resultConfig = new UploadConfig();
        if (jsonConfig == null) {
            return resultConfig;
        }

        try {
            resultConfig.enabled = jsonConfig.getBoolean("enabled");
            // Read as an int and widened to long with no unit change, since local JSON already
            // holds milliseconds.
            resultConfig.uploadInterval = jsonConfig.getInt("upload_interval");
            resultConfig.uploadBatch = jsonConfig.getInt("upload_batch");
            resultConfig.maxCacheItems = jsonConfig.getInt("max_cache_items");
            resultConfig.maxItemsOneRound = jsonConfig.getInt("max_items_one_round");
            resultConfig.expireTime = jsonConfig.getLong("expire_time");
            resultConfig.compress = jsonConfig.getBoolean("compress");
        } catch (JSONException e) {
            CommonUtil.logException(e);
            // Drops any fields already read, so a partial parse yields plain defaults.
            resultConfig = new UploadConfig();
        }

        CommonUtil.log("DRPFConfig: fromLocalJson: " + resultConfig);
        return resultConfig;
    }

    public static UploadConfig fromServerJson(JSONObject jsonConfig) {
        if (jsonConfig == null) {
            // With no server JSON, the agent's current config object itself is returned, not a
            // copy.
            return DRPFAgent.getInst().getConfig();
        }

        UploadConfig resultConfig = new UploadConfig();

        try {
            resultConfig.enabled = jsonConfig.getBoolean("enabled");
            // Seconds to milliseconds, e.g. 10 becomes 10000; the 1000L keeps the product in long
            // range.
            resultConfig.uploadInterval = jsonConfig.getInt("upload_interval") * 1000L;  //ms
            resultConfig.uploadBatch = jsonConfig.getInt("upload_batch");
            resultConfig.maxCacheItems = jsonConfig.getInt("max_cache_items");
            resultConfig.maxItemsOneRound = jsonConfig.getInt("max_items_one_round");
            resultConfig.expireTime = jsonConfig.getLong("expire_time");
            resultConfig.compress = jsonConfig.getBoolean("compress");
        } catch (JSONException e) {
            CommonUtil.logException(e);
            // A bad server response leaves the settings as they were, because the current config
            // is returned.
            resultConfig = DRPFAgent.getInst().getConfig();
        }

        CommonUtil.log("DRPFConfig: fromServerJson: " + resultConfig);
        return resultConfig;
    }

    public JSONObject toLocalJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("enabled", enabled);
            // Written in milliseconds, the unit fromLocalJson expects, so a save-and-load round
            // trip keeps the value.
            jo.put("upload_interval", uploadInterval);
            jo.put("upload_batch", uploadBatch);
            jo.put("max_cache_items", maxCacheItems);
            jo.put("max_items_one_round", maxItemsOneRound);
            jo.put("expire_time", expireTime);
            jo.put("compress", compress);
        } catch (JSONException e) {
            CommonUtil.logException(e);
        }
        CommonUtil.log("DRPFConfig: toLocalJson: " + jo);
        return jo;
    }

    @Override
    public String toString() {
        return "DRPFConfig{" +
                "enabled=" + enabled +
                ", uploadInterval=" + uploadInterval +
                ", uploadBatch=" + uploadBatch +
                ", maxCacheItems=" + maxCacheItems +
                ", maxItemsOneRound=" + maxItemsOneRound +
                ", expireTime=" + expireTime +
                ", compress=" + compress +
                '}';
    }
}
