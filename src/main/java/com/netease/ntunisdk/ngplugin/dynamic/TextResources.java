/*
 * Serves app strings from downloaded text instead of compiled resources, when enabled. For ids at
 * or above 0x7e000000, getString and getText take the entry name from originResources and look it
 * up in TextCache's textHashMap. Found values go through SkinUtils; otherwise the call falls back
 * to super, which uses the AssetManager, metrics and configuration given to the constructor.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

public class TextResources extends Resources {
    private boolean enableDynamicText = false;
    /**
     * Used to resolve entry names (and, in one log line, original text), not to return fallback
     * values.
     */
    private final Resources originResources;

    public TextResources(AssetManager manager, DisplayMetrics metrics, Configuration config, Resources rs, boolean enableDynamicText) {
        super(manager, metrics, config);
        originResources = rs;
        this.enableDynamicText = enableDynamicText;
    }

    public void setEnableDynamicText(boolean enableDynamicText) {
        this.enableDynamicText = enableDynamicText;
    }

    // only resource ids with package id 0x7e or above are replaced
    @Override
    public String getString(int id) throws NotFoundException {
        // Android ids put the package id in the top byte. So 0x7f010001 is checked here, while
        // framework ids like 0x01040000 are skipped.
        if ((id >= 0x7e000000) && enableDynamicText) {
            String key = originResources.getResourceEntryName(id);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(key)) {
                String value = TextCache.getInstance().textHashMap.get(key);
                if (value != null) {
                    PluginLogger.detail("getString key: " + key + " value: " + value);
                    return SkinUtils.getTextFromHtml(value);
                } else {
                    // A present key mapped to null is only logged, then falls through to super.
                    PluginLogger.detail("getString key: " + key + " value: " + originResources.getString(id));
                }
            }
        }
        return super.getString(id);
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        if ((id >= 0x7e000000) && enableDynamicText) {
            String key = originResources.getResourceEntryName(id);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(key)) {
                String value = TextCache.getInstance().textHashMap.get(key);
                if (value != null) {
                    PluginLogger.detail("getString key: " + key + " value: " + value);
                    // The HTML conversion runs before formatting, so format specifiers in the
                    // downloaded text receive formatArgs.
                    return String.format(SkinUtils.getTextFromHtml(value), formatArgs);
                }
            }
        }
        return super.getString(id, formatArgs);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        if ((id >= 0x7e000000) && enableDynamicText) {
            String key = originResources.getResourceEntryName(id);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(key)) {
                String value = TextCache.getInstance().textHashMap.get(key);
                if (value != null) {
                    PluginLogger.detail("getText key: " + key + " value: " + value);
                    // getText returns SkinUtils.parseString's CharSequence, while getString
                    // returns plain converted text.
                    return SkinUtils.parseString(value);
                }
            }
        }
        return super.getText(id);
    }
}
