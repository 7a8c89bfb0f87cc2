/*
 * Stores string values in one private SharedPreferences file whose name is the Base64 encoding of
 * a fixed string. Writes and removals use commit, so they finish before returning and report the
 * success flag. Reads return defValue when the key is absent. Both puts and gets log the key and
 * its value.
 */
package com.netease.mpay.oversea.scan.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.netease.ntunisdk.base.UniSdkUtils;

public class PreferenceUtils {
    private static final String TAG = "PreferenceUtils";

    // SharedPreferences名称
    private static final String UNISDK_QRCODE_PREF_NAME = Base64.encodeToString("com.netease.mpay.qrcode.cache".getBytes(), Base64.DEFAULT);

    public static final String LANGUAGE_CODE = "unisdk_language_code";
    public static final String SKIN_TYPE = "unisdk_skin_type";

    public static boolean putString(Context context, String key, String value) {
        UniSdkUtils.d(TAG, String.format("putString %s %s", key, value));

        SharedPreferences.Editor editor = getSharedPreference(context).edit();

        editor.putString(key, value);

        // commit writes synchronously and returns false when the write fails; apply would return
        // nothing.
        return editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        String value = getSharedPreference(context).getString(key, defValue);
        Log.d(TAG, String.format("getString %s %s", key, value));
        return value;
    }

    public static boolean remove(Context context, String key) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();

        editor.remove(key);

        return editor.commit();
    }

    private static SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(UNISDK_QRCODE_PREF_NAME, Context.MODE_PRIVATE);
    }
}
