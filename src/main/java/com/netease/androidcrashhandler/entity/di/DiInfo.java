/*
 * Builds one JSON object of device and app facts (build fields, ABI loading type, emulator guess,
 * package and version name) and writes it as crashhunter.di into the given folder.
 * NTCrashHunterKit.init calls it at startup, and the crash handler and postFile copy that file
 * into their report folders.
 */
package com.netease.androidcrashhandler.entity.di;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.util.CEmulatorDetector;
import com.netease.androidcrashhandler.util.CUtil;

import org.json.JSONObject;

/**
 * 设备信息(device info), 写在上报目录下, 每个上报包都带一份
 */
public class DiInfo {
    public static String sCurFileName = "crashhunter.di";

    public static void write(Context context, String dir) {
        try {
            JSONObject di = new JSONObject();
            di.put("brand", Build.BRAND);
            di.put("model", Build.MODEL);
            di.put("os_version", Build.VERSION.RELEASE);
            di.put("sdk_int", Build.VERSION.SDK_INT);
            di.put("abi", AndroidCrashHandler.getSoLoadingType());
            di.put("emulator", CEmulatorDetector.detectLocal(context));
            // A failure at any put or at the package lookup skips the write, leaving any earlier
            // file in place.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            di.put("package", info.packageName);
            di.put("app_version", info.versionName);
            CUtil.str2File(di.toString(), dir, sCurFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
