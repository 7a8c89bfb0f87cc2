/*
 * Guards calls into the optional ntunisdk library. The presence of its SdkBase class is checked
 * once when this class loads, and both helpers do nothing when the library is absent or SdkMgr has
 * no instance.
 */
package com.netease.mpay.oversea;

import com.netease.ntunisdk.base.SdkMgr;

public class SdkFeatures {
    private static final boolean sdkAvailable;
    static {
        sdkAvailable = isClassPresent("com.netease.ntunisdk.base.SdkBase");
    }
    public static boolean hasSdkFeature(String key) {
        // Checked first so that SdkMgr is referenced only when the library was found.
        if (!sdkAvailable) {
            return false;
        }
        if (SdkMgr.getInst() == null) {
            return false;
        }
        return SdkMgr.getInst().hasFeature(key);
    }

    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

    }

    public static void callExtendFunc(String funcName) {
        if (!sdkAvailable) {
            return;
        }
        if (SdkMgr.getInst() == null) {
            return;
        }
        SdkMgr.getInst().ntExtendFunc(funcName);
    }
}
