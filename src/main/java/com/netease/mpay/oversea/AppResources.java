package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

import java.util.HashMap;

/**
 * SDK 的资源 (插件资源加载后替换), 按语言缓存字符串
 */
public class AppResources {
    private static Resources resources;
    private static GameLanguage language;
    private static final HashMap<Integer, String> strings = new HashMap<Integer, String>();
    private static final PluginHandler pluginHandler = new PluginHandler("mpay_oversea");

    /** The SDK's screens take their skin (the plug-in named by SdkSettings.resourceConfig, none: their own) before they
     *  show; once it applies, the SDK's strings come from it. */
    public static void load(Activity activity, Resources origin, String pluginName, SkinCheckInfo options,
                            final PluginCallback callback) {
        resources = origin;
        clearCache();
        final PluginManager manager = PluginManager.getInstance(pluginHandler.getPluginKey());
        manager.initPlugin(activity, origin, pluginName, options, new PluginCallback() {
            @Override
            public void onFinish() {
                if (manager.getApplySkin()) {
                    resources = manager.getSkinManager().getResources();
                    clearCache();
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public static PluginHandler getPluginHandler() {
        return pluginHandler;
    }

    /** A skin applies to any version of the SDK's screens: no SkinCheckInfo (an empty signature list refuses every skin). */
    public static SkinCheckInfo getLoadOptions() {
        return null;
    }

    public static Resources getResources() {
        return resources;
    }

    /** the id of the same drawable in the SDK's resources (the skin's, once loaded) */
    public static int resolveDrawable(int id) {
        if (resources == null) {
            return id;
        }
        try {
            int resolved = resources.getIdentifier(resources.getResourceEntryName(id), "drawable", resources.getResourcePackageName(id));
            return resolved != 0 ? resolved : id;
        } catch (Resources.NotFoundException e) {
            return id;
        }
    }

    public static synchronized String getString(Context context, int id) {
        String value = strings.get(id);
        if (value == null) {
            value = (resources != null ? resources : context.getResources()).getString(id);
            strings.put(id, value);
        }
        return value;
    }

    /** a string in the game's language (the resources follow it, see setLanguage) */
    public static String getLocalizedString(Context context, int id) {
        return getString(context, id);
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
