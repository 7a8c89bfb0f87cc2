/*
 * Reads the app's manifest meta-data once in the constructor and answers the flag and
 * extra-parameter queries from it. It also builds a JSON description of the device from Build
 * fields.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 从游戏 Activity 读取的参数 (meta-data 与设备信息)
 */
public class ActivityHelper {
    private final Bundle metaData;

    public ActivityHelper(Activity activity) {
        Bundle data = null;
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (Exception e) {
            OverseaLog.logException(e);
        }
        // A failed lookup, or an app without meta-data, leaves an empty Bundle, so the getters
        // return their defaults (false, empty string) instead of failing.
        metaData = data == null ? new Bundle() : data;
    }

    public boolean isAccountLoginDisabled() {
        return metaData.getBoolean("com.netease.mpay.oversea.DISABLE_ACCOUNT_LOGIN", false);
    }

    public NameValue getExtraParam() {
        // The extra param is always returned, with an empty value when the meta-data key is
        // absent.
        return new NameValuePair2("extra", metaData.getString("com.netease.mpay.oversea.EXTRA", ""));
    }

    public String getDeviceInfoParam() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("os_ver", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            OverseaLog.logException(e);
        }
        // If a put fails, the error is logged and the fields added before it are still returned.
        return json.toString();
    }
}
