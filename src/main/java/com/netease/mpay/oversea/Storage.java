package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;

/** The stored values of one game (appKey), kept in preferences under a name prefix. */
public class Storage {
    protected final SharedPreferences preferences;

    protected Storage(Context context, String appKey, String prefix) {
        preferences = context.getSharedPreferences(prefix + appKey, Context.MODE_PRIVATE);
    }
}
