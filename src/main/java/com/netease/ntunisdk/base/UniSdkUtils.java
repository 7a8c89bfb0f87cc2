/*
 * Provides the SDK's logging wrappers and device facts: identifiers, model, OS version, time zone,
 * language, network hardware address and root or emulator checks. Random identifiers are kept in
 * the private UniSDK shared preferences so they survive restarts, and getTransid caches one id per
 * process. traverseJSONObject2removeIP strips IP-looking string values from a JSON tree in place.
 */
package com.netease.ntunisdk.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UniSDK 日志与设备工具
 */
public class UniSdkUtils {
    /**
     * Gates only d(); i, w and e log regardless.
     */
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    // ---- 设备信息 ----

    private static final Pattern IP = Pattern.compile(
            "^(\\d{1,3}\\.){3}\\d{1,3}$|^[0-9a-fA-F]{0,4}(:[0-9a-fA-F]{0,4}){2,7}$");
    private static String transid;

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("UniSDK", Context.MODE_PRIVATE);
    }

    // 持久的随机 id, 首次调用时生成
    private static String savedId(Context ctx, String key) {
        // Reads the stored value first; on the first call for a key a random UUID is written with
        // apply(), and later calls return that same string until the app data is cleared.
        String id = prefs(ctx).getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(ctx).edit().putString(key, id).apply();
        }
        return id;
    }

    public static String getDeviceUDID(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID, or one equal to the listed constant, falls back to the UUID saved
        // under UDID.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            return androidId;
        }
        return savedId(ctx, "UDID");
    }

    public static String getUnisdkDeviceId(Context ctx) {
        return savedId(ctx, "UNISDK_DEVICE_ID");
    }

    // <udid>_<毫秒>_<9位随机数>, 进程内不变
    public static synchronized String getTransid(Context ctx) {
        // Synchronized and built once, so every caller in the process gets the same id; %09d
        // zero-pads the random part, e.g. 42 becomes 000000042.
        if (transid == null) {
            transid = String.format(Locale.US, "%s_%d_%09d", getDeviceUDID(ctx),
                    System.currentTimeMillis(), new Random().nextInt(1000000000));
        }
        return transid;
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // 没有 OAID 服务
    public static String getOAID(Context ctx) {
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMobileIMEI(Context ctx) {
        try {
            // A thrown exception, such as a missing phone permission, and a null id both give an
            // empty string.
            String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMobileIMSI(Context ctx) {
        try {
            // Same fallbacks as the IMEI lookup.
            String imsi = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context ctx) {
        try {
            // A device without a wlan0 interface or without a hardware address throws here, which
            // yields an empty string.
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lowercase hex digits joined by colons, so six bytes give
                // 17 characters.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDeviceRooted() {
        // Only the presence of a file named su in these directories is checked.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator(Context ctx) {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    // 去掉值为 IP 地址的字段 (含嵌套的对象与数组)
    public static void traverseJSONObject2removeIP(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            Object value = json.opt(keys.next());
            if (value instanceof String && IP.matcher((String) value).matches()) {
                // Removal goes through the key iterator so the loop can keep iterating.
                keys.remove();
            } else if (value instanceof JSONObject) {
                traverseJSONObject2removeIP((JSONObject) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    // Only objects inside arrays are searched; strings and arrays that sit
                    // directly in an array are left as they are.
                    if (array.opt(i) instanceof JSONObject) {
                        traverseJSONObject2removeIP(array.optJSONObject(i));
                    }
                }
            }
        }
    }
}
