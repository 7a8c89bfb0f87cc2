/*
 * Mutable record of what is built for one parsed package. The parser fills it in, and the context
 * wrapper and acceptance check read it.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.ArrayList;

public class PluginInfo {

    public PackageInfo mPackageInfo;
    public PluginContext mPluginContext;
    public AssetManager mAssetManager;
    public ClassLoader mClassLoader;
    public Resources mResources;
    public Application mApplication;
    public ArrayList<String> mSignatures = new ArrayList<>();
}
