package com.netease.mpay.oversea;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.HashMap;

/**
 * SDK 的资源 (插件资源加载后替换), 按语言缓存字符串
 */
public class AppResources {
    private static Resources resources;
    private static GameLanguage language;
    private static final HashMap<Integer, String> strings = new HashMap<Integer, String>();

    public static synchronized String getString(Context context, int id) {
        String value = strings.get(id);
        if (value == null) {
            value = (resources != null ? resources : context.getResources()).getString(id);
            strings.put(id, value);
        }
        return value;
    }

    /** the string with its format arguments filled in */
    public static String getString(Context context, int id, Object... args) {
        return String.format(getString(context, id), args);
    }

    public static AssetManager getAssets() {
        return resources == null ? null : resources.getAssets();
    }

    public static synchronized void clearCache() {
        strings.clear();
    }

    public static synchronized void setLanguage(GameLanguage lang) {
        if (lang != language) {
            language = lang;
            strings.clear();
        }
    }
}
