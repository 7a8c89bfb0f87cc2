/*
 * Supplies a device identifier and network state, preferring an optional modules API and falling
 * back to platform lookups. A static flag computed once at class load picks the route. When the
 * ModulesManager class exists and a getUDID call through it returns a non-empty string, getUdid,
 * getNetworkType and getNetworkInfo all delegate to callModule, which sends a JSON request naming
 * the method. Otherwise getUdid builds a prefixed ID from ANDROID_ID or the build serial, hashes
 * it to hex and caches it in a static field, and both network queries return null.
 */
package com.netease.mcount.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.netease.ntunisdk.modules.api.ModulesManager;

import org.json.JSONObject;

public class DeviceUtil {

    private static String cachedUdid;
    /**
     * Initialised after cachedUdid during class loading, and it calls the module once; if the
     * module is not ready at that moment the flag stays false for the life of the process, since
     * it is final.
     */
    private static final boolean moduleAvailable = checkModuleAvailable();

    public static class NetworkState {
        public final int type;
        public final boolean connected;
        public final String detailedState;
        public final int subtype;
        public final String subtypeName;

        private NetworkState(int type, boolean isConnected, String getDetailedState, int getSubtype, String getSubtypeName) {
            this.type = type;
            this.connected = isConnected;
            this.detailedState = getDetailedState;
            this.subtype = getSubtype;
            this.subtypeName = getSubtypeName;
        }

        /**
         * Returns null for null input and for any parse failure, including a missing key or a
         * non-JSON reply such as the empty string; all five keys are required.
         */
        static NetworkState fromJson(String json) {
            if (json == null) return null;

            try {
                JSONObject obj = new JSONObject(json);
                return new NetworkState(
                    obj.getInt("getType"),
                    obj.getBoolean("isConnected"),
                    obj.getString("getDetailedState"),
                    obj.getInt("getSubtype"),
                    obj.getString("getSubtypeName")
                );
            } catch (Exception e) {
                CommonUtil.logException(e);
                return null;
            }
        }
    }

    public static String getNetworkType(){
        if (moduleAvailable) {
            return callModule("getNetworkType");
        } else {
            return null;
        }
    }

    public static String getUdid(Context context) {
        // The module path neither reads nor fills cachedUdid, so the cache only serves the
        // fallback route.
        if (moduleAvailable) {
            return callModule("getUDID");
        } else if (cachedUdid != null) {
            return cachedUdid;
        }

        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is rejected when null, empty, equal to one fixed value, or shorter than 15
        // characters; a 16-character ID passes and becomes "ANDROID_ID_4_LOGIN:" plus the ID.
        if (udid == null || udid.equals("") || udid.equals("9774d56d682e549c") || udid.length() < 15) {
            //如果获取androidid为空或者为固定值，用BUILD.Serial
            if (Build.VERSION.SDK_INT >= 9) {
                udid = getSerialNumber(context);
                if (udid != null){
                    udid = "BUILD_SERIAL_4_LOGIN:" + udid;
                }
            }
        } else {
            udid = "ANDROID_ID_4_LOGIN:" + udid;
        }
        // Every device with neither usable source gets this same marker, so they all hash to one
        // identical identifier.
        if (udid == null) {
            udid = "NULL_ID_4_LOGIN: (null)";
        }
        // The prefixed string, not the raw ID, is hashed, so the prefix changes the result; bytes
        // use the platform default charset.
        byte[] temp = udid.getBytes();
        temp = CommonUtil.hash(temp);
        udid = CommonUtil.toHexString(temp);
        cachedUdid = udid;

        CommonUtil.log("DeviceInfoCache getAndCacheUDID: " + cachedUdid);
        return cachedUdid;
    }

    private static String callModule(String methodId) {
        String re = "";
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", methodId);
            // Any exception leaves re as the empty string, which is the failure signal
            // checkModuleAvailable tests for.
            re = ModulesManager.getInst().extendFunc("mpay","deviceInfo",json.toString());
        }catch (Exception e){
            CommonUtil.logException(e);
        }
        return re;
    }

    private static boolean hasPermission(Context context, String permission) {
        boolean result = false;
        try {
            // A failed lookup yields 0, which sends the check down the PermissionChecker branch.
            int targetSdkVersion = getTargetSdkVersion(context);
            if (targetSdkVersion >= 23) { // targetSdkVersion>=23
                result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion<23 时用 PermissionChecker 检查
                result = PermissionChecker.PERMISSION_GRANTED == PermissionChecker
                        .checkSelfPermission(context, permission);
            }
        }catch(Exception e){
            //do nothing for exception,return false
        }

        return result;
    }

    public static NetworkState getNetworkInfo() {
        if (moduleAvailable) {
            String jsonStr = callModule("getNetworkInfoJson");
            // "{}" and "unknow" are treated as no information; any other string goes to fromJson,
            // which returns null if it does not parse.
            if (!"{}".equals(jsonStr) && !"unknow".equals(jsonStr)) {
                return NetworkState.fromJson(jsonStr);
            }
        }

        return null;
    }

    private static String getSerialNumber(Context context) {
        String serial = "";
        if (Build.VERSION.SDK_INT>=28) {
            serial = getSerialIfPermitted(context);
        } else {
            serial = Build.SERIAL;
        }
        if (serial == null) {
            return null;
        }
        //过滤掉过短或全0的
        if (serial.length()<10) {
            return null;
        }
        String temp = serial.replace("0", "");
        if (temp.equals("")) {
            return null;
        }
        return serial;
    }

    /**
     * API 28+
     * @return if no permission, just return null
     */
    private static String getSerialIfPermitted(Context context){
        String serial = null;
        try{
            // Without READ_PHONE_STATE the serial is not requested, and any exception from
            // getSerial is swallowed, leaving null.
            if(hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                serial = Build.getSerial();
            }
        }catch(Exception e){
            //do nothing
        }
        return serial;
    }

    public static boolean isModulesAvailable() {
        // 检查有无 ModulesManager 类
        return CommonUtil.classExists("com.netease.ntunisdk.modules.api.ModulesManager");
    }

    private static int getTargetSdkVersion(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            String packName = context.getPackageName();
            PackageInfo packageInfo = null;
            packageInfo = pm.getPackageInfo(packName, 0);
            return packageInfo.applicationInfo.targetSdkVersion;
        }catch(Exception e){

        }
        return 0;
    }

    private static boolean checkModuleAvailable() {
        return isModulesAvailable() && !"".equals(callModule("getUDID"));
    }
}
