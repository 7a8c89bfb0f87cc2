/*
 * Guesses whether the app runs in an emulator by matching fixed markers in the build fingerprint,
 * hardware, model, product and manufacturer strings; a single match gives true, so the result is a
 * heuristic, not a proof.
 */
package com.netease.androidcrashhandler.util;

import android.content.Context;
import android.os.Build;

public class CEmulatorDetector {
    public static boolean detectLocal(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.startsWith("sdk") || Build.MANUFACTURER.contains("Genymotion");
    }
}
