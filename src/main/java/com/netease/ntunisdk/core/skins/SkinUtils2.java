/*
 * Static helpers that build the pieces of a loaded skin: an AssetManager over a package file,
 * SkinResources with a chosen locale, a Typeface from an asset or file path, and a disk copy of a
 * bundled asset. Building resources also sets the JVM default Locale as a side effect.
 */
package com.netease.ntunisdk.core.skins;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

final class SkinUtils2 {
    SkinUtils2() {
    }

    /**
     * A null path, or any reflection failure, returns the host Context's own AssetManager, so the
     * caller gets host assets instead of an error.
     */
    static AssetManager createAssetManager(Context context, String skinPath) {
        if (skinPath == null) {
            return context.getAssets();
        }
        try {
            // AssetManager's no-argument constructor and addAssetPath are called by reflection to
            // add the package file as the asset source.
            AssetManager assetManager = AssetManager.class.newInstance();
            assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, skinPath);
            return assetManager;
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
            return context.getAssets();
        }
    }

    static Resources createResources(Resources resources, AssetManager assetManager, String str, String str2) {
        LoggingCore.d("orientation:" + resources.getConfiguration().orientation);
        // The locale is set on the Configuration obtained from the host Resources before that
        // object is handed to the new SkinResources.
        Configuration configuration = resources.getConfiguration();
        Locale createLocale = createLocale(str, str2);
        // setLocale is used from API 18 on; older releases assign the public locale field.
        if (Build.VERSION.SDK_INT > 17) {
            configuration.setLocale(createLocale);
        } else {
            configuration.locale = createLocale;
        }
        return new SkinResources(resources, assetManager, resources.getDisplayMetrics(), configuration);
    }

    /**
     * Returns null for a null or empty path, a null AssetManager, or any load failure. A path
     * containing "assets" is read from the AssetManager using the text after the first "assets/",
     * so "assets/fonts/a.ttf" gives "fonts/a.ttf"; with "assets" but no "assets/", split yields
     * one part, indexing throws and null is returned. Other paths load as files.
     */
    static Typeface createTypeface(String fontPath, AssetManager assetManager) {
        Typeface typeface = null;
        if (assetManager != null && !TextUtils.isEmpty(fontPath)) {
            LoggingCore.d("font origin path:" + fontPath);
            if (fontPath != null) {
                try {
                    if (fontPath.contains("assets")) {
                        String assetPath = fontPath.split("assets/", 2)[1];
                        LoggingCore.d("font path:" + assetPath);
                        typeface = Typeface.createFromAsset(assetManager, assetPath);
                    } else {
                        typeface = Typeface.createFromFile(fontPath);
                    }
                } catch (Exception e) {
                }
            }
        }
        return typeface;
    }

    private static Locale createLocale(String str, String str2) {
        Locale resolveLocale = resolveLocale(str, str2);
        // Locale.setDefault changes the default for the whole process, not only for these
        // resources.
        Locale.setDefault(resolveLocale);
        return resolveLocale;
    }

    static void copyAssetFile(Context context, String destPath, String assetName) throws IOException {
        if (destPath == null) {
            throw new IOException("file path is null");
        } else if (!new File(destPath).exists() || !SkinManager.getInstance().hasLoaded()) {
            InputStream in = context.getAssets().open(assetName);
            FileOutputStream fileOutputStream = new FileOutputStream(destPath);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = in.read(buffer);
                // read returns -1 at end of stream; the loop then flushes and closes both streams.
                if (read <= 0) {
                    fileOutputStream.flush();
                    in.close();
                    fileOutputStream.close();
                    return;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        }
    }

    /**
     * A null or empty first string becomes "en" and a null or empty second string "US", used as
     * the Locale's language and country; ("", "") gives en_US.
     */
    private static Locale resolveLocale(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            str = "en";
        }
        return new Locale(str, TextUtils.isEmpty(str2) ? "US" : str2);
    }
}
