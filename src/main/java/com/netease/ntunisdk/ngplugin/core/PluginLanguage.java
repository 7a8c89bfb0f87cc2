/*
 * Carries the language, region and font path chosen for a loaded package. The parser turns it into
 * the locale of the package resources.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.text.TextUtils;

import java.util.Locale;

public class PluginLanguage {
    private final String language;
    private final String region;
    private final String fontPath;

    public PluginLanguage(String language, String region,String fontPath) {
        this.region = region;
        this.language = language;
        this.fontPath = fontPath;
    }


    /**
     * Both parts must be non-empty, or the locale falls back to en_US; for example ("zh", "")
     * yields en_US. Never returns null.
     */
    public Locale getPluginLocale() {
        if (language != null && region != null && !TextUtils.isEmpty(language) && !TextUtils.isEmpty(region)) {
            return new Locale(language, region);
        }
        return new Locale("en", "US");
    }

    public String getFontPath() {
        return fontPath;
    }

    public String getLanguage() {
        return language;
    }
    /**
     * Null-safe comparison of language only. Two nulls or two empty languages are equal,
     * ("zh","CN") equals ("zh","TW"), and null never equals a non-null instance.
     */
    public static boolean isEqual(PluginLanguage language1, PluginLanguage language2) {

        if (language1 == null && language2 == null) //都是null的时候
            return true;
        if(language1 == null || language2 == null)   //其中有一个是null的时候
            return false;
        if (TextUtils.isEmpty(language1.language) && TextUtils.isEmpty(language2.language))
            return true;
        if (TextUtils.isEmpty(language1.language) || TextUtils.isEmpty(language2.language))
            return false;
        return language1.language.equals(language2.language);   //只比较language，不比较region

    }
}
