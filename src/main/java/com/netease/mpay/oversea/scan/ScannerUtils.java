/*
 * Helpers that resolve the scanner's language from Consts.language and load string resources in
 * that language, whatever the device locale is.
 */
package com.netease.mpay.oversea.scan;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.scan.tools.Utils;

import java.util.Locale;

public class ScannerUtils {
    public static String getLanguage(){
        // Defaults to English on first use and writes it back, so later reads of Consts.language
        // also see EN.
        if (Consts.language == null){
            Consts.language = GameLanguage.EN;
        }
        return Consts.language.getLanguageRegion();
    }

    public static String getStringByLocale(Activity activity, int id) {
        Resources resources = activity.getResources();
        // Works on a copy, so the activity's own configuration is not changed.
        Configuration config = new Configuration(resources.getConfiguration());
        Locale locale = Utils.changeLocale(Consts.language);
        // API 17 and below build a separate Resources object with the locale field set. Newer
        // versions use a configuration context and fall back to the activity's resources if it
        // gives none.
        if (Build.VERSION.SDK_INT <= 17) {
            config.locale = locale;
            resources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), config);
        } else {
            config.setLocale(locale);
            resources = activity.createConfigurationContext(config).getResources();
            if (resources == null) {
                resources = activity.getResources();
            }
        }

        return resources.getString(id);
    }
}
