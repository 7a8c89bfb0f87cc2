/*
 * Holds one on/off flag for a dynamic-text address, fixed when the object is constructed.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

/**
 * 某个文案地址的开关
 */
public class DynamicTextConfig {
    private final boolean enable;

    public DynamicTextConfig(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
