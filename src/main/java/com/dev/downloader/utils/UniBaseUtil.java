/*
 * Gathers device, network and SDK details for download reports by sending named queries to the
 * ModulesManager deviceInfo extension, with a caller-supplied default used when the call throws.
 * The issuer domain and the asset-config flag are each looked up once and then kept in static
 * fields for later calls. setOnStart fills a ReportInfo from Build properties and these queries.
 * Each group of assignments is guarded on its own, so one failure leaves the other groups filled.
 * isEB reads a bundled JSON config asset on first use to decide its flag.
 */
package com.dev.downloader.utils;

import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.dev.downloader.model.ReportInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.modules.api.ModulesManager;

import java.io.InputStream;

import org.json.JSONObject;

public class UniBaseUtil {
    private static final String TAG = UniBaseUtil.class.getSimpleName();
    /**
     * Null means not yet looked up. After the first lookup it holds the domain or an empty string,
     * so later calls return the cached value without querying the module.
     */
    private static String issuerUrl = null;
    /**
     * Set before any asset is opened, so the config read is attempted once even if it fails.
     */
    private static boolean readEB = false;
    /**
     * Stays false unless the parsed "EB" value is exactly the string "1".
     */
    private static boolean isUniEB = false;

    public static String getTransId() {
        return getDeviceInfoWithMethodId("getTransId", "");
    }

    public static String getNetworkInfoJson() {
        return getDeviceInfoWithMethodId("getNetworkInfoJson", "{}");
    }

    /*** 网络类型 ***/
    public static String getNetworkType() {
        // The downloader-specific query is preferred. An empty answer, or one containing "unknow"
        // (which also matches "unknown"), falls back to the generic network type query.
        String net4DownloadType = getDeviceInfoWithMethodId("getNetworkType4Downloader", "");
        if (!TextUtils.isEmpty(net4DownloadType) && !net4DownloadType.contains("unknow")) {
            return net4DownloadType;
        }
        return getDeviceInfoWithMethodId("getNetworkType", "");
    }

    public static String getUDID() {
        return getDeviceInfoWithMethodId("getUDID", "");
    }

    public static String getIssueDomain() {
        if (issuerUrl != null) {
            return issuerUrl;
        } else {
            // A null default lets a failed call be detected here. It is then turned into an empty
            // string so the cache check above short-circuits next time.
            issuerUrl = getDeviceInfoWithMethodId("getIssuerDomain", null);
            if (issuerUrl == null) {
                issuerUrl = "";
            }
            return issuerUrl;
        }
    }

    public static String getIssuerUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String domain = getIssueDomain();
        if (TextUtils.isEmpty(domain)) {
            return url;
        }
        // Every occurrence of the default domain literal in the URL is replaced with the issuer
        // domain. Null or empty URLs and an empty domain return the input unchanged.
        return url.replace("netease.com", domain);
    }

    public static void setOnStart(ReportInfo info) {
        if (info == null) {
            return;
        }
        info.os_name = "android";
        info.mobile_type = Build.MODEL;
        info.mobile_brand = Build.BRAND;
        info.mobile_manufacturer = Build.MANUFACTURER;
        info.os_ver = Build.VERSION.RELEASE;
        try {
            // A throw here skips only the rest of this block; the fields set after the block are
            // still filled.
            info.transid = getTransId();
            info.udid = getUDID();
            info.network_isp = "LawNotPermitted";
        } catch (Exception e) {
        }
        info.network = getNetworkType();
        info.timezone = getDeviceInfoWithMethodId("getTimeZone", "");
        info.areazone = getDeviceInfoWithMethodId("getAreaZone", "");
        info.udt_ver = "3.11.4";
        try {
            info.unisdk_ver = SdkMgr.getBaseVersion();
            info.app_channel = SdkMgr.getInst().getAppChannel();
        } catch (Throwable throwable) {
            LogUtil.w(TAG, "" + throwable);
        }

        try {
            // If the held context is null, or getExternalFilesDir returns null, the throw is
            // logged and the remaining fields of this block stay unset.
            info.bundleid = ContextRef.getInstance(null).get().getPackageName();
            info.appExtPath = ContextRef.getInstance(null).get().getExternalFilesDir(null).getPath();
            info.is_mumu = TextUtils.equals(Build.ID, "V417IR");
        } catch (Throwable throwable) {
            LogUtil.w(TAG, "" + throwable);
        }
    }

    /*** base DeviceInfo ***/
    public static String getDeviceInfoWithMethodId(String methodId, String defValue) {
        String ret = defValue;
        try {
            // The method id is concatenated into a one-key JSON object, e.g.
            // {"methodId":"getUDID"}. defValue is returned only when the call throws; a null
            // result from extendFunc is passed through as is.
            String data = "{\"methodId\":\"" + methodId + "\"}";
            ModulesManager iMgr = ModulesManager.getInst();
            ret = iMgr.extendFunc("orbit3.11.4", "deviceInfo", data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getUniBaseTimeInUnix() {
        long time = System.currentTimeMillis();
        try {
            // The SDK timestamp is preferred; if it throws, the local clock reading taken above is
            // kept.
            time = ApiRequestUtil.generateTimestamp();
        } catch (Exception e) {
            // 获取时间出错，使用本地时间
        }
        // Milliseconds become whole seconds by truncation, e.g. 1700000000123 ms gives 1700000000.
        return (int) (time / 1000);
    }

    public static boolean isUniSdkDebugOn() {
        boolean isDebug = false;
        try {
            isDebug = UniSdkUtils.isDebug;
        } catch (Throwable e) {
            LogUtil.w(TAG, "" + e);
        }
        return isDebug;
    }

    private static void readUniEB() {
        ContextRef contextRef = ContextRef.getInstance(null);
        // Skips the read if it was already attempted or no context is available yet, so a call
        // made before a context exists does not use up the single attempt.
        if (readEB || contextRef == null || contextRef.get() == null) {
            return;
        }
        AssetManager am = contextRef.get().getAssets();
        InputStream inputStream = null;
        readEB = true;
        try {
            // ntunisdk_config is tried first; ntunisdk.cfg is opened only when that open failed.
            inputStream = am.open("ntunisdk_config", AssetManager.ACCESS_BUFFER);
        } catch (Exception e1) {
            LogUtil.i(TAG, "fail to read ntunisdk_config, try ntunisdk.cfg");
        }
        try {
            if (null == inputStream) {
                inputStream = am.open("ntunisdk.cfg", AssetManager.ACCESS_BUFFER);
            }
        } catch (Exception e1) {
            LogUtil.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");
        }
        try {
            // If neither asset opened, inputStream is null and this call throws into the catch
            // below, so isUniEB keeps its initial false.
            int size = inputStream.available();
            if (size != 0) {
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                String result = new String(buffer, "UTF-8");
                JSONObject json = new JSONObject(result);
                String eb = json.optString("EB");
                // Only the top-level "EB" key is used; a missing key gives an empty string and
                // therefore false.
                isUniEB = TextUtils.equals("1", eb);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "read cfg config error");
        } finally {
            Untitles.closeInputStream(inputStream);
        }
    }

    public static boolean isEB() {
        // The first call triggers the one-time config read; later calls just return the stored
        // flag.
        readUniEB();
        return isUniEB;
    }
}
