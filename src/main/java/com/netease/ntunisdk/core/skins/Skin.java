/*
 * Plain holder for one resource set, either the host app's or a loaded skin's; reset drops
 * resources, assets and theme but keeps path, package name and typeface.
 */
package com.netease.ntunisdk.core.skins;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

public class Skin {
    public AssetManager mAssetManager;
    public String path;
    public String mPackageName;
    public Resources mRes;
    public Resources.Theme mTheme;
    public Typeface mTypeface;

    public void reset() {
        this.mRes = null;
        this.mAssetManager = null;
        this.mTheme = null;
    }
}
