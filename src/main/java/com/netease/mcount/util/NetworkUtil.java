/*
 * Reports the UniSDK base version, whether its ClientLog class is present, and whether the network
 * counts as connected.
 */
package com.netease.mcount.util;

import com.netease.ntunisdk.base.SdkMgr;

/**
 * UniSDK 相关的网络与版本信息。
 */
public class NetworkUtil {

    public static String getUniVersion() {
        return SdkMgr.getBaseVersion();
    }

    /** UniSDK 的 ClientLog 是否存在 */
    public static boolean hasClientLog() {
        return CommonUtil.classExists("com.netease.ntunisdk.base.utils.clientlog.ClientLog");
    }

    /** 无网络信息时视为可用 */
    public static boolean isNetworkAvailable() {
        // Only a state that exists and reports not connected yields false.
        DeviceUtil.NetworkState state = DeviceUtil.getNetworkInfo();
        return state == null || state.connected;
    }
}
