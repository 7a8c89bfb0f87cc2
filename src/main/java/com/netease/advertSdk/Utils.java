/*
 * Loads packaging settings from asset files into a process-wide string map and answers feature
 * questions from it or from the installed app. readNtunisdkConfig turns three integer flags into
 * "1" or "0" entries that isGaidMust, isGameDMA and disableAccessData compare against "1", so
 * those return false until it has run. readConfig copies selected string keys, after optional
 * Base64 decoding, into the same map. hasCmp and isKoreaProtocolLauncher probe the classpath and
 * manifest instead, and getUnisdkDeviceId asks the module manager for an id.
 */
package com.netease.advertSdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.ntunisdk.base.utils.StrUtil;
import com.netease.ntunisdk.modules.api.ModulesManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utils {
    private static final String TAG = "Utils";
    private static final String HTTP_UTF8 = "UTF-8";
    private static final int PROTOCOL_LAUNCHER_KOREA_VERSION = 470;
    private static final int PROTOCOL_AREA_KOREA = 4;


    /**
     * Shared by all callers; Hashtable synchronises each access and rejects null values, which is
     * why setPropStr removes the key instead of storing null.
     */
    private static Hashtable<String, String> propDict = new Hashtable<String, String>();

    /**
     * 读取打包cfg（ntunisdk_config 或 ntunisdk.cfg），key/值
     * isGaidMust        -- NO_ANDROIDID
     * gameDma           -- GAME_DMA
     * disableAccessData -- DISABLE_ACCESS_DATA
     */
    public static void readNtunisdkConfig(Context context) {
        AssetManager am = context.getAssets();
        InputStream is = null;

        try {
            // A missing ntunisdk_config is not fatal; the inner catch lets the code fall back to
            // ntunisdk.cfg.
            try {
                is = am.open("ntunisdk_config", AssetManager.ACCESS_BUFFER);
            } catch (Exception e) {
                Log.d(TAG, "fail to read ntunisdk_config, try ntunisdk.cfg");
            }

            if (is == null) is = am.open("ntunisdk.cfg", AssetManager.ACCESS_BUFFER);
            if (is == null) {
                Log.d(TAG, "ntunisdk_config/ntunisdk.cfg null");
                return;
            }
            // The buffer is sized from available(); an empty asset leaves every flag unset.
            int index = is.available();
            if (0 == index) {
                Log.d(TAG, "0 == index");
                return;
            }

            byte[] buffer = new byte[index];
            is.read(buffer);

            String config = new String(buffer, HTTP_UTF8);
            Log.d(TAG, config);

            JSONTokener json = new JSONTokener(config);
            try {
                JSONObject parsed_id = (JSONObject) json.nextValue();
                int isGaidMust = parsed_id.optInt("NO_ANDROIDID");
                int disableAccessData = parsed_id.optInt("DISABLE_ACCESS_DATA");
                int gameDma = parsed_id.optInt("GAME_DMA");
                // Only the integer 1 counts as on; a missing key reads as 0, so it is stored as
                // "0".
                setPropStr("isGaidMust", 1 == isGaidMust ? "1" : "0");
                setPropStr("disableAccessData", 1 == disableAccessData ? "1" : "0");
                setPropStr("gameDma", 1 == gameDma ? "1" : "0");
            } catch (JSONException localJSONException1) {
                Log.i(TAG, "ntunisdk_config/ntunisdk.cfg config parse to json error");
            }

        } catch (IOException localIOException1) {
            Log.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");
        } finally {
            try {
                // Closing in finally covers the early returns and parse failures above.
                if (is != null) is.close();
            } catch (IOException localIOException2) {
            }
        }
    }

    /**
     * 读取ntunisdk配置，isGaidMust
     */
    public static boolean isGaidMust() {
        return "1".equals( Utils.getPropStr("isGaidMust"));
    }


    /**
     * 是否为game_dma包
     */
    public static boolean isGameDMA() {
        return "1".equals( Utils.getPropStr("gameDma"));
    }


    /**
     * 读取ntunisdk配置，disableAccessData
     */
    public static boolean disableAccessData() {
        return "1".equals( Utils.getPropStr("disableAccessData"));
    }

    /**
     * 是否集成cmp sdk
     *
     * @return true：包含，false：不包含
     */
    public static boolean hasCmp() {
        // The answer depends only on whether the consent manager class is present in the app.
        try {
            Class.forName("com.netease.ntunisdk.SdkConsentManager");
            return true;
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "no cmp");
            return false;
        }
    }

    public static boolean isKoreaProtocolLauncher(Context context) {
        // Returns true only when the launcher declares area 4 and a version of at least 470. Area
        // 4 with version 470 gives true, version 469 gives false. A missing activity or missing
        // metadata throws, and that is caught as false.
        try {
            ComponentName com = new ComponentName(context, "com.netease.ntunisdk.external.protocol.ProtocolLauncher");
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(com, PackageManager.GET_META_DATA);
            int publish_area = activityInfo.metaData.getInt("protocolPublishArea");
            int protocol_version = activityInfo.metaData.getInt("protocolVersion");
            if ((PROTOCOL_AREA_KOREA == publish_area) && (protocol_version >= PROTOCOL_LAUNCHER_KOREA_VERSION)) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            Log.d(TAG, "no KoreaProtocolLauncher");
            return false;
        }
    }

    /**
     * Reads a JSON config from the named asset into the shared map. The text may be plain or
     * Base64-encoded, and a read or parse failure leaves the map as it was.
     */
    public static void readConfig(Context context, String assetsFileName) {
        Log.d(TAG, "readConfig");
        Log.d(TAG, "fileName=" + assetsFileName);

        AssetManager am = context.getAssets();
        InputStream is;
        String configText;
        try {
            is = am.open(assetsFileName, AssetManager.ACCESS_BUFFER);

            int index = is.available();
            if (0 == index) {
                Log.w(TAG, assetsFileName + " is empty");
                return;
            }

            byte[] buffer = new byte[index];
            is.read(buffer);
            configText = new String(buffer, HTTP_UTF8);
        } catch (IOException e) {
            Log.d(TAG, assetsFileName + " read exception");
            return;
        }

        if (TextUtils.isEmpty(configText)) {
            Log.d(TAG, assetsFileName + " is empty");
            return;
        }
        try {
            // Text that looks like Base64 is decoded first; if decoding fails the text is used as
            // it is.
            if (StrUtil.isBase64(configText)) {
                byte[] bytes = Base64.decode(configText, Base64.DEFAULT);
                configText = new String(bytes, HTTP_UTF8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Full-width colons and curly quotes break JSON parsing, so their presence is logged as an
        // error before parsing.
        if (configText.contains("：") || configText.contains("“") || configText.contains("”")) {
            Log.e(TAG, assetsFileName + "包含中文特殊字符");
        }

        JSONTokener json = new JSONTokener(configText);
        try {
            JSONObject parsed_id = (JSONObject) json.nextValue();
            // The server key is stored without validation and passed to StrUtil.setKey before the
            // remaining keys go through StrUtil.validate.
            doConfigVal(parsed_id, "UNISDK_SERVER_KEY", false);
            StrUtil.setKey(Utils.getPropStr("UNISDK_SERVER_KEY"));

            doConfigVal(parsed_id, "APPSFLYER_DEV_KEY");
            doConfigVal(parsed_id, "APPSFLYER_CURRENCY_CODE");
            doConfigVal(parsed_id, "INIT_NOT_CUID");
            doConfigVal(parsed_id, "TEMPLATE_ID");
            doConfigVal(parsed_id, "PRE_INSTALL_ATTRIBUTION");
            doConfigVal(parsed_id, "DEBUG_MODE");
        } catch (JSONException localJSONException) {
            Log.d(TAG, assetsFileName + " config parse to json error");
            return;
        }
    }

    protected static void doConfigVal(JSONObject json, String key) {
        doConfigVal(json, key, true);
    }

    /**
     * A key absent from the JSON leaves any earlier map entry untouched; if reading it as a string
     * fails, nothing is stored.
     */
    protected static void doConfigVal(JSONObject json, String key, boolean doValidate) {
        if (json.has(key) == false) return;
        String val = null;
        try {
            val = json.getString(key);
        } catch (JSONException e) {
            val = null;
        }
        if (val != null) {
            if (doValidate) val = StrUtil.validate(val);
            Utils.setPropStr(key, val);
        }
    }

    /**
     * Returns null for a key that was never set or was removed.
     */
    public static String getPropStr(String key) {
        if (propDict.containsKey(key)) {
            return (String) propDict.get(key);
        }
        return null;
    }

    public static void setPropStr(String key, String value) {
        if (value == null) propDict.remove(key);
        else propDict.put(key, value);
    }

    /**
     * 获取unisdk_id
     */
    public static String getUnisdkDeviceId(boolean disableGaid) {
        // Sends a request such as {"methodId":"getUDID","isNoAndroidId":true} to the appsflyer
        // module. Without a module manager the result is an empty string; otherwise it is whatever
        // extendFunc returns.
        JSONObject obj = new JSONObject();
        try {
            obj.put("methodId", "getUDID");
            obj.put("isNoAndroidId", disableGaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String unisdk_id = "";
        if (ModulesManager.getInst() != null) {
            unisdk_id = ModulesManager.getInst().extendFunc("appsflyer", "deviceInfo", obj.toString());
        }
        return unisdk_id;
    }
}
