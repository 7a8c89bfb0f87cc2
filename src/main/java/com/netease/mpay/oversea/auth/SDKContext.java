/*
 * A singleton that says whether the process started without game configuration, by asking
 * SdkContext whether its game config is valid.
 */
package com.netease.mpay.oversea.auth;

import com.netease.mpay.oversea.SdkContext;

public class SDKContext {
    private static final SDKContext instance = new SDKContext();

    public static SDKContext getInstance() {
        return instance;
    }

    // 冷启动: 游戏还没在本进程里配好 mpay, 是外部 (浏览器/扫码) 把进程拉起来的
    public boolean isColdLaunch() {
        return !SdkContext.getInstance().isGameConfigValid();
    }
}
