/*
 * A single static helper that finishes an optional activity and then terminates the current
 * process; no code after a call to it runs.
 */
package com.netease.ntunisdk.external.protocol.utils;

import android.app.Activity;

public class SysHelper {

    /**
     * 拒绝协议: 结束 Activity 并杀掉进程
     */
    public static void killProcess(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
