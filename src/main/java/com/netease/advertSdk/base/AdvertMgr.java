/*
 * Process-wide holder that reads the packaged SDK config once and forwards property reads to
 * Utils.
 */
package com.netease.advertSdk.base;

import android.content.Context;

import com.netease.advertSdk.Utils;

/**
 * 广告 sdk 的配置: 打包 cfg (ntunisdk_config / ntunisdk.cfg) 读一次, 属性由 Utils 保存
 */
public class AdvertMgr {
    private static final AdvertMgr sInst = new AdvertMgr();
    private boolean mConfigRead = false;

    public static AdvertMgr getInst() {
        return sInst;
    }

    public synchronized void init(Context context) {
        // Synchronized, so concurrent first calls read the config once. mConfigRead is set only
        // after both reads, so if one throws, the next init tries again.
        if (mConfigRead) {
            return;
        }
        Utils.readNtunisdkConfig(context);
        Utils.readConfig(context, "ntunisdk_config");
        mConfigRead = true;
    }

    /**
     * Does not call init; before init it returns whatever Utils already holds.
     */
    public String getPropStr(String key) {
        return Utils.getPropStr(key);
    }
}
