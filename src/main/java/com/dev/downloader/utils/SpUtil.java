/*
 * Thin wrapper over one SharedPreferences file. Until init is called, reads return the default and
 * writes are dropped.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private static SharedPreferences sp;

    public static void init(Context context) {
        // Only the first context passed in is used.
        if (null == sp) {
            sp = context.getSharedPreferences("orbit_downloader", Context.MODE_PRIVATE);
        }
    }

    public static String getString(String key, String def) {
        return null == sp ? def : sp.getString(key, def);
    }

    /**
     * key, value, key, value...; a null value removes the key
     */
    public static void append(String... keyValues) {
        if (null == sp) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // A trailing key without a value is ignored: ("a", "1", "b") writes only a.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (null == keyValues[i + 1]) {
                editor.remove(keyValues[i]);
            } else {
                editor.putString(keyValues[i], keyValues[i + 1]);
            }
        }
        // apply updates memory at once and writes to disk in the background, so reads right after
        // see the change.
        editor.apply();
    }
}
