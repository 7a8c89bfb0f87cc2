/*
 * Process-wide holder for the host context and the most recently loaded package. init must run
 * before getInstance returns non-null. Each init replaces the instance, dropping any PluginInfo
 * loaded earlier. loadPlugin hands parsing to PluginParser and keeps the result, overwriting the
 * previous one.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;

public class PluginCore {

    private static final String TAG = "PluginCore";

    private PluginInfo mLoadedPluginInfo;
    private Context mHostContext;
    private static volatile PluginCore sInstance;

    private PluginCore() {
    }

    public static void init(Context context) {
        PluginLogger.d(TAG, " start init PluginCore");
        sInstance = new PluginCore();
        sInstance.doInit(context);
    }

    public static PluginCore getInstance() {
        return sInstance;
    }

    private void doInit(Context context) {
        // When an application context exists, it is cast to Application and its base context is
        // kept instead of the Application itself.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            mHostContext = context;
        } else {
            mHostContext = ((Application) appContext).getBaseContext();
        }
    }

    public PluginInfo loadPlugin(File pluginFile, Context pluginContext, PluginLanguage pluginLanguage) {
        PluginLogger.d(TAG, " begin loadPlugin: " + pluginFile.getAbsolutePath());
        mLoadedPluginInfo = new PluginParser(pluginContext).loadPlugin(pluginContext, pluginFile, pluginLanguage);
        return mLoadedPluginInfo;
    }

    public PluginInfo getLoadedPluginInfo() {
        return mLoadedPluginInfo;
    }

    public Context getHostContext() {
        return mHostContext;
    }
}
