/*
 * Wraps the host context so that code run from a loaded package sees that package's application,
 * application info, class loader, resources, assets and theme. All of these are read from the
 * PluginInfo given at construction each time they are asked for. Anything not overridden here
 * falls through to the host context.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

public class PluginContext extends ContextWrapper {

    private static final String TAG = "PluginContext";
    private final Context mHostContext;
    private final PluginInfo mPluginInfo;

    public PluginContext(Context hostContext, PluginInfo pluginInfo) {
        super(hostContext);
        mHostContext = hostContext;
        mPluginInfo = pluginInfo;
    }

    @Override
    public Context getApplicationContext() {
        PluginLogger.d(TAG, "getApplicationContext");
        return mPluginInfo.mApplication;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        PluginLogger.d(TAG, "getApplicationInfo");
        return mPluginInfo.mPackageInfo.applicationInfo;
    }

    @Override
    public ClassLoader getClassLoader() {
        return mPluginInfo.mClassLoader;
    }

    @Override
    public Object getSystemService(String name) {
        PluginLogger.d(TAG, "getSystemService : " + name);
        // Clipboard and notification requests are answered by the host context directly. Every
        // other name goes to the wrapped base, which is the same host context.
        if (name.equals(Context.CLIPBOARD_SERVICE)) {
            return mHostContext.getSystemService(name);
        }
        if (name.equals(Context.NOTIFICATION_SERVICE)) {
            return mHostContext.getSystemService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public Resources getResources() {
        PluginLogger.d(TAG, "getResources");
        return mPluginInfo.mResources;
    }

    @Override
    public AssetManager getAssets() {
        PluginLogger.d(TAG, "getAssets");
        // The asset manager comes from the package resources, not the host, so asset lookups
        // resolve inside the package archive.
        return mPluginInfo.mResources.getAssets();
    }

    @Override
    public Resources.Theme getTheme() {
        PluginLogger.d(TAG, "getTheme");
        // Each call builds a fresh theme from the package resources, so styles applied to one
        // returned theme are not seen by later callers.
        return mPluginInfo.mResources.newTheme();
    }
}
