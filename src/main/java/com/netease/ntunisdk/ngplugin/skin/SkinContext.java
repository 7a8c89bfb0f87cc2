/*
 * Context wrapper whose resources, assets and theme come from the SkinManager of the given plugin
 * key. The manager is looked up through PluginManager on every call rather than held. Only the
 * theme falls back to the wrapped context's theme when the manager returns null.
 * SkinLayoutInflater hands these out from getContext.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.netease.ntunisdk.ngplugin.PluginManager;

public class SkinContext extends ContextWrapper {
    private final String pluginKey;

    public SkinContext(Context base, String pluginKey) {
        super(base);
        this.pluginKey = pluginKey;
    }

    @Override
    public Resources getResources() {
        return PluginManager.getInstance(pluginKey).getSkinManager().getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = PluginManager.getInstance(pluginKey).getSkinManager().getTheme(super.getTheme());
        if (theme != null) {
            return theme;
        }
        return super.getTheme();
    }

    @Override
    public AssetManager getAssets() {
        return PluginManager.getInstance(pluginKey).getSkinManager().getAssetManager();
    }

}
