/*
 * Loads the native AR library and checks runtime permissions.
 */
package com.netease.insightar.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;

public class DeviceUtil {
    private static final String logTag = "DeviceUtil";
    public static boolean isA = false;
    public static boolean isB = false;

    /**
     * Also catches UnsatisfiedLinkError, which loadLibrary throws when the library cannot be
     * loaded; isB becomes true only after a successful load.
     */
    public static boolean LoadSharedLibrary() {
        boolean status = false;
        try {
            //Load local libraries
            System.loadLibrary("AREngine");
            isB = true;
            status = true;

        } catch (Exception | UnsatisfiedLinkError e) {
            status = false;
        }
        return status;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        int confirm = ContextCompat.checkSelfPermission(context, permission);
        // True only for PERMISSION_GRANTED; any other result yields false.
        boolean result = (confirm == PackageManager.PERMISSION_GRANTED);
        return result;
    }
}
