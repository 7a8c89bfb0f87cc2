/*
 * Resolves one device identifier per process and caches it both in a static field and in
 * preferences through SPUtils, so SPUtils.Init must have run first. The stored preference is used
 * first. Otherwise Samsung devices and devices without Google Play services use the telephony
 * device ID, falling back to ANDROID_ID. Other devices use the cached GAID with the same
 * ANDROID_ID fallback. "-2" serves throughout as the unset marker.
 */
package tv.danmaku.cc.media.player.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class UniSDKDeviceIDUtils {
    private static final String TAG = "UniDeviceID";

    /**
     * Process-wide cache; empty and "-2" both count as unset.
     */
    private static String DeviceID = "";
    private static final String KEY_DEVICE_ID = "k_unisdk_device_id";

    public static String GetUnisdkDeviceId() {
        if (DeviceID == null || DeviceID.isEmpty()) {
            return "-2";
        }
        return DeviceID;
    }

    /**
     * 初始化获取设备ID
     * 本地缓存->国内区走IMEI->其他走GAID->ANDROID ID
     */
    static String InitUnisdkDeviceId(Context context) {
        // An earlier "-2" result is treated as unset, so the stored preference gets another
        // chance.
        if (DeviceID == null || DeviceID.isEmpty() || DeviceID.equals("-2")) {
            DeviceID = SPUtils.getSwitcherValueString(KEY_DEVICE_ID, "");
        }

        // isNullOrEmpty also rejects the literal "null", so such a stored value forces a fresh
        // lookup.
        if (!StringUtil.isNullOrEmpty(DeviceID)) {
            return DeviceID;
        }

        if (null == context) {
            Log.w(TAG, "context is null");
            return "unknown_activity_Notcreate_or_Notset";
        }

        String newDeviceId = "";
        try {
            if(isSamsung()){
                newDeviceId = getDomesticSystemAndroidId(context);
            } else
            if (isDomestic(context)) {
                // 国内
                newDeviceId = getDomesticSystemAndroidId(context);
            } else {
                // 国际
                String gaid = GaidUtils.getCachedGaid(context, new GaidUtils.Callback() {
                    @Override
                    public void done(final String gaid) {
                        if (gaid == null || gaid.isEmpty()) {
                            return;
                        }
                        Log.w(TAG, "set device id from gaid");
                        saveDeviceId(gaid);
                    }
                });

                if (gaid == null || TextUtils.isEmpty(gaid)) {
                    Log.w(TAG, "getUnisdkDeviceId gaid = null");
                    gaid = getSystemAndroidId(context);
                }

                newDeviceId = gaid;
            }
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }

        // Runs even when the lookup failed. saveDeviceId stores only non-empty values other than
        // "-2", so an empty result leaves preferences untouched and the next call retries.
        saveDeviceId(newDeviceId);

        String deviceID = "-2";
        if (!StringUtil.isNullOrEmpty(DeviceID)) {
            deviceID = newDeviceId;
        }

        return deviceID;
    }

    private static void saveDeviceId(String deviceID) {
        DeviceID = deviceID;
        Log.i(TAG, "set device id " + DeviceID);
        if (null != DeviceID && !DeviceID.isEmpty() && !DeviceID.equals("-2")) {
            SPUtils.setSwicherString(KEY_DEVICE_ID, DeviceID);
        }
    }

    /**
     * 是否为国内区（未安装Google Play服务）
     */
    private static boolean isDomestic(Context context) {
        return !GaidUtils.hasInstalledGooglePlayServices(context);
    }

    /**
     * 获取ANDROID ID
     */
    private static String getSystemAndroidId(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidID;
    }

    /**
     * 获取国内区的设备标识
     */
    private static String getDomesticSystemAndroidId(Context context) {
        String androidId = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (TelephonyMgr != null) {
                androidId = TelephonyMgr.getDeviceId();
            }
        } catch (Throwable e) {
            Log.w(TAG, "cannot get imei");
        }
        // Null, empty and "null" telephony IDs all fall back to ANDROID_ID.
        if (StringUtil.isNullOrEmpty(androidId)) {
            Log.w(TAG, "getUnisdkDeviceId imei = null");
            //取不到IMEI，再取ANDROID ID
            androidId = getSystemAndroidId(context);
        }

        return androidId;
    }

    /**
     * 是否是三星
     */
    private static boolean isSamsung() {
        return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }
}
