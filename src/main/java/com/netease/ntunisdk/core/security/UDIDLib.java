/*
 * Derives a device identifier string for a game. It prefers the Android ID, then the hardware
 * serial, then a fixed placeholder. It prefixes the source and the game id, and returns the
 * decimal hash of that text, so each game id yields a different value on one device.
 */
package com.netease.ntunisdk.core.security;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

// the device id of mpay's scan.UDIDLib, with the game id where that copy names "OVERSEA_SCANNER"
public class UDIDLib {
    public static String getUDID(Context cox, String gameId) {
        String udid = Settings.Secure.getString(cox.getContentResolver(), "android_id");
        // The Android ID is used only when it is non-empty, is not one fixed excluded value and is
        // at least 15 characters long; otherwise the serial is tried.
        if (udid != null && !udid.equals("") && !udid.equals("9774d56d682e549c") && udid.length() >= 15) {
            udid = "ANDROID_ID_" + gameId + ":" + udid;
        } else {
            udid = getBuildSerial(cox);
            if (udid != null) {
                udid = "BUILD_SERIAL_" + gameId + ":" + udid;
            }
        }
        if (udid == null) {
            udid = "NULL_ID_" + gameId + ":" + " (null)";
        }
        // String.hashCode can be negative, so the result may start with a minus sign.
        return String.valueOf(udid.hashCode());
    }

    private static String getBuildSerial(Context cox) {
        String serial = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (cox.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    serial = Build.getSerial();
                }
            } catch (Exception e) {
            }
        } else {
            serial = Build.SERIAL;
        }
        // A serial shorter than 10 characters, or made only of zeros, counts as absent.
        if (serial == null || serial.length() < 10 || serial.replace("0", "").equals("")) {
            return null;
        }
        return serial;
    }
}
