/*
 * Reads and writes the push client's settings as strings and booleans in one private
 * SharedPreferences file, and looks up an installed package's version code.
 */
package com.netease.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PushSetting {
    private static final String TAG = "NGPush_PushSetting";
    private static final String PREFS = "ngpush_setting";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getVaule(Context context, String key) {
        // A missing key reads as "", never null, so callers test isEmpty.
        return prefs(context).getString(key, "");
    }

    public static void setVaule(Context context, String key, String value) {
        // apply writes to disk in the background, but a read in the same process sees the new
        // value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBool(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void setBool(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getVerCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            PushLog.e(TAG, "getVerCode:" + e);
            return 0;
        }
    }
}
