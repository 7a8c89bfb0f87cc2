/*
 * Builds two Skin objects in one constructor call: hostSkin from the given Context and skin from
 * the package file at skinPath. A bare file name is first copied out of the app's assets into
 * private storage. The file must then pass SkinSecurity before an AssetManager, locale-aware
 * SkinResources, typeface and theme are made from it. Any failure leaves skin null while hostSkin
 * stays filled, so callers test skin for null to learn whether loading worked.
 */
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

    SkinLoader(Context context, String skinPath, String fontPath, String country, String language) {
        this.skin = null;
        this.hostSkin = null;
        try {
            this.fontPath = fontPath;
            this.country = country;
            this.language = language;
            this.skinPath = skinPath;
            this.skin = new Skin();
            this.hostSkin = new Skin();
            // skin.path keeps the caller's path even when a copy is made below, because only the
            // local skinPath is reassigned.
            this.skin.path = skinPath;
            this.hostSkin.path = skinPath;
            this.hostSkin.mRes = context.getResources();
            this.hostSkin.mTheme = context.getTheme();
            this.hostSkin.mAssetManager = context.getAssets();
            try {
                this.hostSkin.mPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                this.hostSkin.mPackageName = "";
            }
            File skinFile = new File(skinPath);
            String name = skinFile.getName();
            // Mode 0 is Context.MODE_PRIVATE, so a copied skin lives in the app's own storage
            // under the file's own name.
            String path = context.getDir("skin", 0).getPath();
            String copiedPath = path + File.separator + name;
            try {
                // a bare file name refers to a skin bundled in the assets, copied to the private skin dir first
                if (skinFile.getParent() == null) {
                    SkinUtils2.copyAssetFile(context, copiedPath, skinPath);
                    skinPath = copiedPath;
                } else if (!skinFile.exists()) {
                    // A path with a directory part must already exist; this IOException is caught
                    // below and leaves skin null.
                    throw new IOException("file not exist!!");
                }
                SkinSecurity skinSecurity = new SkinSecurity(context, skinPath);
                if (!skinSecurity.verifySkin(skinPath)) {
                    this.skin = null;
                    return;
                }
                AssetManager assetManager = SkinUtils2.createAssetManager(context, skinPath);
                Resources resources = SkinUtils2.createResources(this.hostSkin.mRes, assetManager, this.country, this.language);
                this.skin.mRes = resources;
                // The package name read from the archive is what SkinManager passes to
                // getIdentifier, so lookups into the skin use the skin's own package.
                this.skin.mPackageName = skinSecurity.getPackageName();
                this.skin.mAssetManager = assetManager;
                // The font is read through the host's AssetManager, not the skin's, so an assets
                // font path must exist in the host app.
                this.skin.mTypeface = SkinUtils2.createTypeface(this.fontPath, this.hostSkin.mAssetManager);
                Resources.Theme newTheme = resources.newTheme();
                // The new theme resolves through the skin resources but starts with the host
                // theme's attributes, so activity styling carries over.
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
