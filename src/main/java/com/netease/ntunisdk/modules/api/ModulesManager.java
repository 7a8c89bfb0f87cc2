/*
 * A singleton that answers extendFunc by reading methodId from the JSON. For the deviceInfo module
 * only, it returns the time zone id, country code, device UDID or network type. Anything else logs
 * a warning and returns an empty string.
 */
package com.netease.ntunisdk.modules.api;

import android.content.Context;
import android.os.Bundle;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.NetConnectivity;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 模块管理: 本包内只有 deviceInfo 模块
 */
public class ModulesManager {
    private static final String TAG = "UniSDK ModulesManager";
    private static final ModulesManager inst = new ModulesManager();

    private Context context;

    public static ModulesManager getInst() {
        return inst;
    }

    public void init(Context context) {
        // Keeps the application context rather than an activity; until init runs, the UDID and
        // network-type branches are skipped.
        this.context = context.getApplicationContext();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * @param source   调用方
     * @param module   模块名
     * @param json     {"methodId": ...}
     * @return 结果, 不支持时为 ""
     */
    public String extendFunc(String source, String module, String json) {
        try {
            // optString gives an empty string for a missing methodId, so startsWith below never
            // sees null; invalid JSON goes to the catch.
            String methodId = new JSONObject(json).optString("methodId");
            if ("deviceInfo".equals(module)) {
                if ("getTimeZone".equals(methodId)) {
                    return TimeZone.getDefault().getID();
                } else if ("getAreaZone".equals(methodId)) {
                    return Locale.getDefault().getCountry();
                } else if ("getUDID".equals(methodId) && context != null) {
                    return UniSdkUtils.getDeviceUDID(context);
                } else if (methodId.startsWith("getNetworkType") && context != null) {
                    return NetConnectivity.getNetworkType(context);
                }
            }
            UniSdkUtils.w(TAG, source + ": " + module + "." + methodId + " not supported");
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "extendFunc: " + e);
        }
        return "";
    }
}
