/*
 * Answers whether an app is installed by asking PackageManager about each package name that
 * PackageTable lists for a platform. init is called before the other methods so PackageTable can
 * build its lists. A failed lookup is retried before it counts as not installed.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.List;

/**
 * 查询App是否安装
 */
class AppPackageUtil {
    private static final String TAG = "AppPackageUtil";

    static void init(Context context) {
        PackageTable.init(context);
    }

    /**
     * A null or empty list gives false; once one package is found, the short-circuit skips
     * querying the rest.
     */
    static boolean hasPlatformInstalled(Context context, String platform) {
        List<String> pkgSet = PackageTable.getPackageSet(platform);
        if (pkgSet == null) {
            return false;
        }

        boolean result = false;
        for (String pkgName : pkgSet) {
            if (result || hasPackageInstalled(context, pkgName)) {
                result = true;
            }
        }

        return result;
    }

    static boolean hasPackageInstalled(Context context, String pkgName) {
        return hasPackageInstalled(context, pkgName, 1);
    }


    private static final int MAX_RETRY = 3;

    private static boolean hasPackageInstalled(Context context, String pkgName, int times) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            UniSdkUtils.i(TAG, "hasPackageInstalled, info=" + info);
            return info != null;
        } catch (Exception e) {
            UniSdkUtils.w(TAG, e.getMessage() + "");
        }

        // Attempts count from 1, so a missing package is queried three times before false is
        // returned.
        return times < MAX_RETRY && hasPackageInstalled(context, pkgName, ++times);
    }

}
