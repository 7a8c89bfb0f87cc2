// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry): its native
// modules are not in this app, so they never load.
package com.linecorp.trident.android;

public class TridentNative {
    public static boolean loadNativeModules() {
        return false;
    }
}
