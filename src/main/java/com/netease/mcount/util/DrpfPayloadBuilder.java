/*
 * Collects device, app and SDK attributes, merges them into a report JSON object, and resolves the
 * report endpoint URL. fillReport is the entry point: it writes four device fields directly, then
 * calls buildParams for the remaining attributes. It copies each of those into the report only
 * when the report lacks that key. All values are read through the SDK manager and its utility
 * class at call time, and nothing is cached between calls.
 */
package com.netease.mcount.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.NetConnectivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrpfPayloadBuilder {
    public static String getDrpfUrl(String area){
        String drpfUrl = SdkMgr.getInst().getPropStr("UNISDK_DRPF_URL");
        if (TextUtils.isEmpty(drpfUrl)) {
            if (SdkMgr.getInst().hasFeature("EB")) {
                drpfUrl = String.format("https://report-%s.collector-intl.example", area);
            } else {
                drpfUrl = String.format("https://report-%s.collector.example", area);
            }
        }
        return drpfUrl;
    }

    private static Map<String, Object> buildParams(Context mContext){
        Map<String, Object> paramsMap = new HashMap<String, Object>();

        // Locale.US keeps the formatting independent of the device locale; Z appends the numeric
        // zone offset, such as +0800.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        String dateStr = sf.format(new Date());
        String deviceModel = UniSdkUtils.getMobileModel();
        String osVer = UniSdkUtils.getMobileVersion();
        String macAddress = UniSdkUtils.getMacAddress(mContext);
        String idfa = UniSdkUtils.getMobileIMSI(mContext);
        String channel = SdkMgr.getInst().getAppChannel();
        String sdkVer = SdkMgr.getInst().getSDKVersion(SdkMgr.getInst().getChannel());
        String network = NetConnectivity.getNetworkType(mContext);
        String deviceId = UniSdkUtils.getUnisdkDeviceId(mContext);
        String oaid = UniSdkUtils.getOAID(mContext);
        String msaOaid = SdkMgr.getInst().getPropStr("MSA_OAID");
        String vaid = SdkMgr.getInst().getPropStr("VAID");
        String aaid = SdkMgr.getInst().getPropStr("AAID");
        String engineVer = SdkMgr.getInst().getPropStr("ENGINE_VERSION");
        String jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String commonSdkVer = SdkMgr.getBaseVersion();
        String ntesid = SdkMgr.getInst().getPropStr("ntes_id");

        String timezone = UniSdkUtils.getSystemTimeZone();
        String sysLangauge = UniSdkUtils.getSystemLanguage();

        String strWifiList = null;
        JSONArray jsonArrayWifi = null;
        // The default "" is not valid JSON, so when the property is unset the constructor throws,
        // the error is logged, and jsonArrayWifi stays null.
        strWifiList = SdkMgr.getInst().getPropStr("WIFI_INFO_LIST", "");
        try {
            jsonArrayWifi = new JSONArray(strWifiList);
        } catch (JSONException e) {
            CommonUtil.logException(e);
        }

        String first_deviceid = SdkMgr.getInst().getPropStr("UNISDK_FIRST_DEVICE_ID");

        paramsMap.put("time", dateStr);
        paramsMap.put("device_model", deviceModel);
        paramsMap.put("os_ver", osVer);
        paramsMap.put("mac_addr", macAddress);
        paramsMap.put("idfa", idfa);
        paramsMap.put("app_channel", channel);
        paramsMap.put("sdk_ver", sdkVer);
        paramsMap.put("common_sdk_ver", commonSdkVer);
        paramsMap.put("network", network);
        paramsMap.put("unisdk_deviceid", deviceId);
        // oaid, msa_oaid, vaid, aaid and ntesid are added only when non-empty; the other keys are
        // always put, even when their value is null.
        if (!TextUtils.isEmpty(oaid)) {
            paramsMap.put("oaid", oaid);
        }

        if (!TextUtils.isEmpty(msaOaid)) {
            paramsMap.put("msa_oaid", msaOaid);
        }
        if (!TextUtils.isEmpty(vaid)) {
            paramsMap.put("vaid", vaid);
        }
        if (!TextUtils.isEmpty(aaid)) {
            paramsMap.put("aaid", aaid);
        }
        paramsMap.put("jf_gameid", jfGameId);

        paramsMap.put("engine_ver", engineVer);
        if (!TextUtils.isEmpty(ntesid)) {
            paramsMap.put("ntesid", ntesid);
        }
        paramsMap.put("timezone", timezone);
        paramsMap.put("sys_language", sysLangauge);

        // The original string, not the parsed array, is stored; an empty array "[]" is left out.
        if(jsonArrayWifi != null && jsonArrayWifi.length()>0) {
            paramsMap.put("wifiArray", strWifiList);
        }
        paramsMap.put("first_deviceid", first_deviceid);
        return paramsMap;
    }

    /**
     * 向上报数据补充设备信息，已有的键不覆盖；出错时返回 null。
     */
    public static JSONObject fillReport(Context mContext, JSONObject jsonObject) {
        try {
            String imei = UniSdkUtils.getMobileIMEI(mContext);
            String transId = UniSdkUtils.getTransid(mContext);
            int isRoot = UniSdkUtils.isDeviceRooted() ? 1 : 0;
            int isEmulator = UniSdkUtils.isEmulator(mContext) ? 1 : 0;

            // These four keys are written unconditionally and replace any values the caller
            // already set; only the buildParams keys below keep existing entries.
            jsonObject.put("imei", imei);
            jsonObject.put("transid", transId);
            jsonObject.put("is_root", isRoot);
            jsonObject.put("is_emulator", isEmulator);

            Map<String, Object> paramsMap = buildParams(mContext);
            for (Map.Entry<String, Object> e : paramsMap.entrySet()) {
                String key = e.getKey();
                Object value = e.getValue();
                // putOpt skips null values, so a null attribute from buildParams leaves the key
                // absent rather than writing JSON null.
                if (!jsonObject.has(key)) {
                    jsonObject.putOpt(key, value);
                }
            }

            return jsonObject;
        } catch (Exception e) {
            CommonUtil.logException(e);
            return null;
        }
    }
}
