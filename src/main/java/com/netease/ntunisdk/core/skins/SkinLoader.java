package com.netease.ntunisdk.core.skins;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.IOException;

final class SkinLoader {
    private String country;
    private String fontPath;
    private String language;
    private String skinPath;
    Skin hostSkin;
    Skin skin;

    SkinLoader(Context context, String str, String str2, String str3, String str4) {
        this.skin = null;
        this.hostSkin = null;
        try {
            this.fontPath = str2;
            this.country = str3;
            this.language = str4;
            this.skinPath = str;
            this.skin = new Skin();
            this.hostSkin = new Skin();
            this.skin.path = str;
            this.hostSkin.path = str;
            this.hostSkin.mRes = context.getResources();
            this.hostSkin.mTheme = context.getTheme();
            this.hostSkin.mAssetManager = context.getAssets();
            try {
                this.hostSkin.mPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                this.hostSkin.mPackageName = "";
            }
            File file2 = new File(str);
            String name = file2.getName();
            String path = context.getDir("skin", 0).getPath();
            String str5 = path + File.separator + name;
            try {
                // a bare file name refers to a skin bundled in the assets, copied to the private skin dir first
                if (file2.getParent() == null) {
                    SkinUtils2.copyAssetFile(context, str5, str);
                    str = str5;
                } else if (!file2.exists()) {
                    throw new IOException("file not exist!!");
                }
                SkinSecurity skinSecurity = new SkinSecurity(context, str);
                if (!skinSecurity.verifySkin(str)) {
                    this.skin = null;
                    return;
                }
                AssetManager createAssetManager = SkinUtils2.createAssetManager(context, str);
                Resources createResources = SkinUtils2.createResources(this.hostSkin.mRes, createAssetManager, this.country, this.language);
                this.skin.mRes = createResources;
                this.skin.mPackageName = skinSecurity.getPackageName();
                this.skin.mAssetManager = createAssetManager;
                this.skin.mTypeface = SkinUtils2.createTypeface(this.fontPath, this.hostSkin.mAssetManager);
                Resources.Theme newTheme = createResources.newTheme();
                newTheme.setTo(this.hostSkin.mTheme);
                this.skin.mTheme = newTheme;
            } catch (IOException e2) {
                this.skin = null;
            } catch (Exception e3) {
                this.skin = null;
            }
        } catch (Exception e4) {
            this.skin = null;
        }
    }
}
