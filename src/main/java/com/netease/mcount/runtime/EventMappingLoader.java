/*
 * Loads a JSON mapping file from the app's assets into a per-app table keyed first by page code
 * and then by event type. Each leaf is a JSONArray of the entries that share that eventType.
 * loadMapping adds or replaces page entries in the existing table, while reloadMapping clears it
 * first. When ConfigHolder marks the app encrypted and not plainOnly, readMappingFile parses the
 * asset as plain JSON and writes an encrypted Base64 copy to the files directory. Otherwise it
 * tries plain JSON first and, if parsing fails, Base64-decodes the text and decrypts it with
 * appKey.
 */
package com.netease.mcount.runtime;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mcount.util.CipherUtils;
import com.netease.mcount.util.Codec;
import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMappingLoader {
    private static final Map<String, EventMappingLoader> instances = new ConcurrentHashMap<String, EventMappingLoader>();
    public static EventMappingLoader getInstance(String appKey, String appName) {
        String key = CommonUtil.joinKey(appKey, appName);
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    EventMappingLoader instance = new EventMappingLoader(appKey, appName);
                    instances.put(key, instance);
                }
            }
        }
        return instances.get(key);
    }

    private String appKey;
    private String appName;
    /**
     * pageCode → eventType → entries; getEventMap returns this same map, so callers see later
     * reloads.
     */
    private Map<String, Map<String, JSONArray>> eventMap = new HashMap<>();

    public EventMappingLoader(String appKey, String appName) {
        this.appKey = appKey;
        this.appName = appName;
    }

    /**
     * Entries that aren't objects or lack eventType are skipped after printing the stack trace;
     * e.g. entries a, b, c typed click, click, show give {click:[a,b], show:[c]}, keeping order
     * within each type.
     */
    private static Map<String, JSONArray> groupByEventType(JSONArray updateConfigs) {
        Map<String, JSONArray> resultMap = new HashMap<>();

        for (int i = 0; i < updateConfigs.length(); i++) {
            try {
                JSONObject updateConfigJson = updateConfigs.getJSONObject(i);
                String eventType = updateConfigJson.getString("eventType");
                JSONArray jsonArray = resultMap.get(eventType);
                if (jsonArray != null) {
                    jsonArray.put(updateConfigJson);
                } else {
                    jsonArray = new JSONArray();
                    jsonArray.put(updateConfigJson);
                    resultMap.put(eventType, jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return resultMap;
    }

    public static void loadMapping(Context context, String appKey, String appName, String assetsFileName) {
        // Pages already present but absent from the file are kept; pages found in the file
        // overwrite their old grouping.
        loadInto(context, appKey, appName, assetsFileName, getInstance(appKey, appName).eventMap);
    }

    private static void loadInto(Context context, String appKey, String appName, String assetsFileName, Map<String, Map<String, JSONArray>> targetMap) {
        try {
            JSONObject mappingJson = readMappingFile(context, appKey, appName, assetsFileName);
            // Null means no file name was given, leaving the table untouched.
            if (mappingJson == null) return;

            Iterator<String> iterator = mappingJson.keys();
            while (iterator.hasNext()) {
                String pageCode = iterator.next();
                JSONArray updateConfigs = mappingJson.getJSONArray(pageCode);
                targetMap.put(pageCode, groupByEventType(updateConfigs));
            }
        } catch (Exception e) {
            CommonUtil.logException(e);
        }
    }


    public static void reloadMapping(Context context, String appKey, String appName, String assetsFileName) {
        Map<String, Map<String, JSONArray>> eventMap = getInstance(appKey, appName).eventMap;  // 获取单例的映射表
        // Cleared before loading, so a failed read leaves the table empty.
        eventMap.clear();  // 覆盖
        loadInto(context, appKey, appName, assetsFileName, eventMap);  // 加入
    }

    private static JSONObject readMappingFile(Context context, String appKey, String appName, String assetsFileName) throws IOException, JSONException {
        if (TextUtils.isEmpty(assetsFileName)) return null;  // 文件名空，直接返回空

        InputStream is = context.getAssets().open(assetsFileName);
        String mcountAssetsMapping = FileUtils.readStream(is);

        // plainOnly forces this branch even when encrypted is set.
        if (!ConfigHolder.getInstance(appKey, appName).encrypted
                || ConfigHolder.getInstance(appKey, appName).plainOnly) {
            try {
                //  明文直接就是可用的json
                return new JSONObject(mcountAssetsMapping);
            } catch (JSONException jsonE) {
                // 如果明文不满足条件，则尝试用加密的
                byte[] decode = Codec.decode(mcountAssetsMapping, Base64.DEFAULT);
                // The decrypted text is parsed at the end of the method; a parse failure there
                // propagates to loadInto.
                mcountAssetsMapping = new String(CipherUtils.decrypt(decode, appKey));  // 用appKey对mcountAssetsMapping进行解密
            }
        } else {
            // 如果需要对多点埋点文件加密，则输出加密后的文件并提示
            String encryptedFileName = "mcount_" + (CommonUtil.getFileNameTag() + ".json");
            byte[] encryptedMappingBytes = CipherUtils.encrypt(mcountAssetsMapping.getBytes(), appKey);
            String encryptedContent = Codec.encode(encryptedMappingBytes, Base64.DEFAULT);
            FileUtils.writeFile(context.getFilesDir().getPath() + "/" + encryptedFileName, encryptedContent);
            CommonUtil.log(appKey, appName, String.format("当前映射文件未加密，发布时请将%s文件内容为进行加密，替换为%s文件内容~", assetsFileName, encryptedFileName));
        }

        return new JSONObject(mcountAssetsMapping);
    }


    public Map<String, Map<String, JSONArray>> getEventMap() {
        return eventMap;
    }

}
