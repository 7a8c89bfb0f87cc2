/*
 * Keeps application facts in a lazily created singleton. init reads the package name, version,
 * target SDK and label once, and the getters return those cached values, so they stay null, empty
 * or zero until init runs. The launcher icon is turned into a Bitmap by chaining
 * getAppIcon(Context, String) into drawableToBitmap.
 */
package com.netease.ntunisdk.core.others;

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

import com.elravo.core.others.Utils;

public class AppInfo {
    private static AppInfo instance;

    private Context context;
    private String appName;
    private String packageName;
    private String version;
    private String versionName;
    private int versionCode;
    private int targetSdkVersion;
    private boolean androidQ = false;
    private boolean target29 = false;

    private AppInfo(){

    }

    /**
     * Renders a drawable at its intrinsic size. Opaque drawables use RGB_565 and all others use
     * ARGB_8888, so transparency survives. A drawable with no positive intrinsic size makes
     * createBitmap throw.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        //注意，后面三行代码开始执行的前提是Bitmap.createBitmap(int,int,Bitmap.Config)或者
        //Bitmap.createBitmap(Bitmap source, int x, int y, int width, int height)
        //这两个方法获得的bitmap对象
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap, or draw would paint at whatever bounds the drawable
        // had before.
        drawable.setBounds(0, 0, w, h);


        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns null for a null context, an empty package name or any lookup failure, such as a
     * package that is not installed.
     */
    public static Drawable getAppIcon(Context paramContext, String paramString) {
        if((paramContext == null) || (TextUtils.isEmpty(paramString)))
            return null;
        try
        {
            PackageManager localPackageManager = paramContext.getPackageManager();
            ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(paramString, 0);
                return localApplicationInfo.loadIcon(localPackageManager);
        }
        catch (Exception e){}
        return null;
    }

    public static AppInfo getInstance() {
        if(instance == null) {
            // The outer check skips the lock once the instance exists; the inner check stops two
            // threads that both saw null from building two instances.
            synchronized (AppInfo.class) {
                if(instance == null) {
                    instance = new AppInfo();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public Bitmap getAppIcon() {
        try {
            // Uses the package name cached by init. A null drawable or a zero-sized icon throws
            // inside drawableToBitmap, and that becomes null here.
            return drawableToBitmap(getAppIcon(context, packageName));
        } catch (Throwable e) {
            return null;
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() { return versionName; }

    public boolean isAndroidQ() { return androidQ; }

    public boolean isTarget29() { return target29; }

    public boolean isExtraStorageReady()
    {
        if(context == null) return false;
        return Utils.isSdCardReady(context);
    }

    public void init(Context context) {
        // An Activity is replaced by its application context, so the singleton does not keep a
        // screen that may be destroyed.
        if (context instanceof Activity){
            this.context = context.getApplicationContext();
        }else {
            this.context = context;
        }

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
            version = String.valueOf(info.versionCode);
            versionName = String.valueOf(info.versionName);
            versionCode = info.versionCode;
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
            androidQ = Build.VERSION.SDK_INT >= 29;
            target29 = targetSdkVersion >= 29;
        } catch (Exception e) {
            packageName = "";
            version = "";
            versionName = "";
            targetSdkVersion = 28;
            androidQ = true;
            target29 = false;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // The label is cast to String; a label of another CharSequence type throws, lands in
            // the catch and gives an empty name.
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            appName = "";
        }
    }
}
