/*
 * Static helpers for the scanner screens. They cover screen size and orientation, full-screen and
 * cutout layout, and activity state checks. They also convert a language code to a GameLanguage
 * and read strings for that language. Others check permissions, open the browser now or after a
 * delay, and report time zone values for request parameters. Most helpers catch failures and
 * return a fallback value (true, -1, false, 0, the default height or an empty string) instead of
 * throwing.
 */
package com.netease.mpay.oversea.scan.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.scan.R;

import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * Falls back to landscape when the boolean resource cannot be read.
     */
    public static boolean isLandscape(Context context) {
        boolean landscape;
        try {
            landscape = context.getResources().getBoolean(R.bool.netease_mpay_codescanner__config_landscape);
        } catch (Exception e) {
            Logging.logStackTrace(e);
            landscape = true;
        }
        return landscape;
    }

    /**
     * Returns -1 when no WindowManager is available. From API 17 it uses getRealSize, which counts
     * the full display including system bars. Older versions use getSize, which may leave those
     * bars out.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    /**
     * Follows the same rules as getScreenWidth but returns the y size, so the two values come from
     * the same kind of measurement.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

    /**
     * From Android P on, lets the window draw into the display cutout along the short edges.
     * Earlier versions, or an activity without a window, are left unchanged.
     */
    public static void setUseCutoutAboveP(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            Window window = activity.getWindow();
            if (window == null) { return; }
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    /**
     * Versions from API 12 to 18 get a single visibility flag. Every other version, including 11
     * and below, gets the immersive-sticky full-screen combination. Any Throwable is caught, so an
     * unsupported flag does not crash the caller.
     */
    public static void hideNavigationBar(Window window){
        if(window == null) {return;}
        try {
            View rootView = window.getDecorView();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {	//Android API 12 - 18
                rootView.setSystemUiVisibility(8);
            } else{
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } catch (Throwable e) {
            Logging.logStackTrace(e);
        }
    }

    /**
     * A null activity counts as finishing. From API 17 a destroyed activity counts too; earlier
     * versions only check isFinishing.
     */
    public static boolean isFinishing(Activity activity) {
        if ((null == activity) || activity.isFinishing()) {
            return true;
        } else if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            return activity.isDestroyed();
        } else {
            return false;
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. It returns defaultHeight when
     * the identifier is 0 or the lookup throws.
     */
    public static int getStatusBarHeight(Context context, int defaultHeight) {
        try {
            final Resources resources = context.getResources();
            final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                defaultHeight = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Throwable e) {
            // pass
        }
        return defaultHeight;
    }

    @SuppressWarnings("deprecation")
    public static void changeLanguage(Activity context, GameLanguage type) {
        if (null == context || context.isFinishing()) {
            return;
        }
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale changeLocale = changeLocale(type);
        if (changeLocale == null) {
            return;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(changeLocale);
        } else {
            config.locale = changeLocale;
        }

        context.getBaseContext().getResources().updateConfiguration(config, context.getBaseContext().getResources().getDisplayMetrics());
    }


    /**
     * Side effect: sets the JVM default Locale for the whole process, not only for this activity.
     */
    public static Locale changeLocale(GameLanguage type) {
        Locale locale = getLocale(type);
        if (locale != null) {
            Locale.setDefault(locale);
        }
        return locale;
    }

    /**
     * A null type falls back to English. The Locale is built from the language and region codes
     * that GameLanguage reports.
     */
    private static Locale getLocale(GameLanguage type) {
        if (type == null) {
            type = GameLanguage.EN; // default language
        }
        return new Locale(type.getLanguage(), type.getRegion());
    }

    /**
     * Copies the current Configuration before changing it, so the context's own Resources keep
     * their locale. From API 17 it gets localized Resources from a configuration context; before
     * that it builds a new Resources over the same assets and metrics. A null type returns the
     * context's unchanged Resources.
     */
    private static Resources updateResources(Context context, GameLanguage type) {
        if (type == null) {
            return context.getResources();
        }
        Locale locale = getLocale(type);
        Resources original = context.getResources();
        Configuration config = new Configuration(original.getConfiguration());
        Resources resource = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            Context sContext = context.createConfigurationContext(config);
            resource = sContext.getResources();

        } else {
            config.locale = locale;
            resource = new Resources(context.getAssets(), original.getDisplayMetrics(), config);
        }
        return resource;
    }

    /**
     * Reads one string in the requested language without changing the context's own language. It
     * returns an empty string for a null context. The finally block puts back the default Locale
     * captured on entry, even when the resource id is missing and getString throws.
     */
    public static String getString(Context context, GameLanguage type, int arg) {
        String retString = "";
        if (null == context) {
            return retString;
        }
        Resources resource = null;
        Locale origLocal = Locale.getDefault();
        try {
            resource = updateResources(context, type);
            if (resource != null) {
                retString = resource.getString(arg);
            }
        } finally {
            if (origLocal != null) {
                Locale.setDefault(origLocal);
            }
        }
        return retString;
    }

    /**
     * def is not a fallback here. Resources.getString(int, Object...) uses it as a format
     * argument, so it fills a placeholder such as %s in the resource, and a missing id still
     * throws.
     */
    public static String getString(Context context, GameLanguage type, int arg, String def) {
        String retString = "";
        if (null == context) {
            return retString;
        }
        Resources resource = null;
        Locale origLocal = Locale.getDefault();
        try {
            resource = updateResources(context, type);
            if (resource != null) {
                retString = resource.getString(arg, def);
            }
        } finally {
            if (origLocal != null) {
                Locale.setDefault(origLocal);
            }
        }
        return retString;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Apps targeting API 23 or above use ContextCompat's runtime check; lower targets go through
     * PermissionChecker. If the target cannot be read, getTargetSdkVersion returns 0 and the
     * PermissionChecker branch is used. Any exception yields false.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        boolean ret = false;
        try {
            ret = (getTargetSdkVersion(context) >= 23) ? (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) : (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);
        } catch (Exception e) {
            //do nothing
        }
        return ret;
    }

    private static int getTargetSdkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Logging.logStackTrace(e);
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
        return 0;
    }

    /**
     * Opens the URL in a new task only after checking that some activity can handle it. It returns
     * false for a null URL (Uri.parse throws, which is caught), when no handler exists, or when
     * the start fails.
     */
    public static boolean openBrowser(Activity activity, String url) {
        boolean success = false;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            success = Utils.startActivity(activity, intent, true);
        } catch (NullPointerException e) {
            Logging.logStackTrace(e);
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }

        return success;
    }

    /**
     * With check true, resolveActivity must find a default handler before starting. Null arguments
     * and any exception from startActivity give false instead of propagating.
     */
    public static boolean startActivity(Context context, Intent intent, boolean check) {
        if (context == null || intent == null) {
            return false;
        }
        if (check && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            return false;
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logging.logStackTrace(e);
            return false;
        } catch (Exception e) {
            Logging.logStackTrace(e);
            return false;
        }
    }

    /**
     * Schedules the browser launch through AlarmManager for delayTime milliseconds after the
     * current wall-clock time. The one-shot PendingIntent fires once and is immutable on API 23
     * and later. RTC does not wake a sleeping device, so the launch may come later than asked.
     * Failures are caught and logged.
     */
    public static void delayOpenBrowser(Context context, String url, long delayTime) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            int flags = PendingIntent.FLAG_ONE_SHOT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(mgr != null) {
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delayTime, pendingIntent);
            }
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
    }


    public static String getTimeZone() {
        // Returns the zone ID, such as "Asia/Tokyo".
        return TimeZone.getDefault().getID();
    }

    /**
     * Converts the raw offset from milliseconds to seconds, and ignores daylight saving. For
     * example, UTC+8 is 28800000 ms, which gives "28800".
     */
    public static String getTimeOffset() {
        return "" + (TimeZone.getDefault().getRawOffset() / 1000);
    }


    /**
     * Matches exact uppercase codes only, so "zh_cn" or null falls through to English. Simplified
     * Chinese accepts ZH_HANS or ZH_CN, and Hong Kong Chinese accepts ZH_HANT or ZH_HK. Any code
     * not listed also gives English.
     */
    public static GameLanguage getGameLanguage(String language) {

        GameLanguage langType = GameLanguage.EN;

        if ("ZH_HANS".equals(language) || "ZH_CN".equals(language)) {
            langType = GameLanguage.ZH_CN;

        } else if ("ZH_HANT".equals(language) || "ZH_HK".equals(language)) {
            langType = GameLanguage.ZH_HK;

        } else if ("ZH_TW".equals(language)) {
            langType = GameLanguage.ZH_TW;

        } else if ("EN".equals(language)) {
            langType = GameLanguage.EN;

        } else if ("JA".equals(language)) {
            langType = GameLanguage.JA;

        } else if ("KO".equals(language)) {
            langType = GameLanguage.KO;

        } else if ("PT".equals(language)) {
            langType = GameLanguage.PT;

        } else if ("RU".equals(language)) {
            langType = GameLanguage.RU;

        } else if ("DE".equals(language)) {
            langType = GameLanguage.DE;

        } else if ("ES".equals(language)) {
            langType = GameLanguage.ES;

        } else if ("TH".equals(language)) {
            langType = GameLanguage.TH;

        } else if ("VI".equals(language)) {
            langType = GameLanguage.VI;

        } else if ("TR".equals(language)) {
            langType = GameLanguage.TR;

        } else if ("IN".equals(language)) {
            langType = GameLanguage.IN;
        } else if ("HI".equals(language)) {
            langType = GameLanguage.HI;
        }

        return langType;
    }
}
