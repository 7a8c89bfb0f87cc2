/*
 * Reads the device-blocking settings from a JSON object, using default values when the object or
 * its keys are missing.
 */
package com.netease.mpay.oversea;

import org.json.JSONObject;

public class DeviceBlockConfig {

    public int needBlockDevice;

    public int mode;

    public DeviceBlockConfig(int needBlockDevice, int mode) {
        this.needBlockDevice = needBlockDevice;
        this.mode = mode;
    }

    /**
     * A null object and an empty object give the same result: need_block_device 0 and mode 1. Any
     * key that is present overrides only its own default.
     */
    static public DeviceBlockConfig parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            int needBlockDevice = jsonObject.optInt("need_block_device", 0);
            int mode = jsonObject.optInt("mode", 1);
            return new DeviceBlockConfig(needBlockDevice, mode);
        }
        return new DeviceBlockConfig(0, 1);
    }
}
