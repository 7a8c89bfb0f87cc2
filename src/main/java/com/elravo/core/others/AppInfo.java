/*
 * Caches metadata for the running app in a lazily created singleton. init(Context) reads package
 * name, version code and name, target SDK and label from PackageManager and stores them; the
 * getters return those stored values and give null, 0 or false before init. Static helpers load
 * any installed package's icon and rasterise a Drawable, and getAppIcon() combines them for this
 * app's own package.
 */
package com.elravo.core.others;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

public class AppInfo {

    private static AppInfo instance;
    private String appName;
    private String packageName;
    private String versionName;
    private String versionText;
    private int versionCode;
    private int targetSdkVersion;
    private Context context;
    // 系统版本是否为 Android Q 及以上
    private boolean androidQ = false;
    // targetSdkVersion 是否 >= 29
    private boolean target29 = false;

    private AppInfo() {
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables that don't report OPAQUE get an alpha channel (ARGB_8888); opaque ones use the
        // smaller RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // An intrinsic width or height of 0 or -1 makes createBitmap throw
        // IllegalArgumentException; the instance getAppIcon() catches it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 asks for no extra metadata; an uninstalled package throws
            // NameNotFoundException, caught below so null is returned.
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            return ai.loadIcon(packageManager);
        } catch (Exception exception) {
        }
        return null;
    }

    public static AppInfo getInstance() {
        // Creates the singleton on first use; the second null check runs while holding the class
        // lock.
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo();
                }
            }
        }
        return instance;
    }

    public Bitmap getAppIcon() {
        try {
            // Uses the context and packageName stored by init. Before init both are null, so the
            // icon is null, drawableToBitmap throws NullPointerException, and the catch makes this
            // return null.
            Drawable needDrawable = getAppIcon(context, packageName);
            return drawableToBitmap(needDrawable);
        } catch (Throwable e) {
        }
        return null;
    }

    public String getAppName() {
        return appName;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return versionText;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void init(Context context) {
        // An Activity is replaced by its application context so the singleton holds no Activity
        // reference.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        try {
            PackageManager mPackageManager = context.getPackageManager();
            PackageInfo info = mPackageManager.getPackageInfo(context.getPackageName(), 0);
            this.packageName = info.packageName;
            // versionText is the numeric versionCode as text; a null versionName becomes the
            // string "null" through String.valueOf.
            this.versionText = String.valueOf(info.versionCode);
            this.versionName = String.valueOf(info.versionName);
            this.versionCode = info.versionCode;
            this.targetSdkVersion = info.applicationInfo.targetSdkVersion;
            this.androidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            this.target29 = targetSdkVersion >= Build.VERSION_CODES.Q;
        } catch (Exception e) {
            // On failure versionCode keeps its previous value (0 on a first init), and the flags
            // get fixed values: target SDK P, androidQ true, target29 false.
            this.packageName = "";
            this.versionText = "";
            this.versionName = "";
            this.targetSdkVersion = Build.VERSION_CODES.P;
            this.androidQ = true;
            this.target29 = false;
        }

        // Load the name of the application
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = context.getApplicationInfo();
            // The cast expects a String label; any other CharSequence throws ClassCastException,
            // which is caught so appName becomes empty.
            appName = (String) pm.getApplicationLabel(ai);
        } catch (Exception e) {
            appName = "";
        }
    }

    public boolean isAndroidQ() {
        return androidQ;
    }

    public boolean isExtraStorageReady() {
        if (this.context == null) {
            return false;
        }
        return Utils.isSdCardReady(context);
    }

    public boolean isTarget29() {
        return target29;
    }
}
