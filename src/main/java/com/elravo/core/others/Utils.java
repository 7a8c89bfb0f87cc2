/*
 * Static helpers for permission checks, status bar height, target SDK lookup, class presence and
 * external storage readiness; each catches its failures and returns false, 0 or the caller's
 * default.
 */
package com.elravo.core.others;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.netease.ntunisdk.core.logs.LoggingCore;

public class Utils {

    public static boolean checkSelfPermission(Context context, String permission) {
        try {
            // A target of 23 (M) or above uses ContextCompat's runtime check; below that,
            // PermissionChecker is used. A failed lookup gives target 0, which takes the
            // PermissionChecker path.
            return (getTargetSdkVersion(context) >= Build.VERSION_CODES.M
                    ? ContextCompat.checkSelfPermission(context, permission)
                    : PermissionChecker.checkSelfPermission(context, permission)) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 获得状态栏的高度，取不到时返回 defaultHeight
     */
    public static int getStatusBarHeight(Context context, int defaultHeight) {
        try {
            Resources resources = context.getResources();
            // Looks up the platform dimen resource by name; an id of 0 means it was not found, so
            // defaultHeight is returned.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Throwable e) {
        }
        return defaultHeight;
    }

    public static int getTargetSdkVersion(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            LoggingCore.logStacktrace(e);
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
        }
        // Returning 0 means the lookup failed; it is below every API level when compared.
        return 0;
    }

    public static boolean isClassInstalled(String className) {
        try {
            // Any Throwable, such as ClassNotFoundException or a linkage error, yields false.
            Class<?> clientClass = Class.forName(className);
            if (clientClass != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean isSdCardReady(Context context) {
        // Needs both the write permission and the read-write MEDIA_MOUNTED state; read-only or
        // absent media gives false.
        return checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
