/*
 * Builds a per-game device id: DeviceIdUtil.resolveDeviceId, then a colon and the key, e.g. key g1
 * gives id:g1; a null key adds nothing.
 */
package com.netease.mpay.oversea;

import android.content.Context;

/**
 * 设备 id 来源 (ANDROID_ID 或序列号) 加上游戏的 key
 */
public class DeviceIdBuilder {
    private final Context context;
    private final String key;

    public DeviceIdBuilder(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public String build() {
        return DeviceIdUtil.resolveDeviceId(context) + (key == null ? "" : ":" + key);
    }
}
