/*
 * Derives a device identifier from ANDROID_ID, then from the hardware serial, then a fixed
 * placeholder. It returns the decimal hashCode of a prefixed form of that value.
 */
package com.netease.mpay.oversea.scan;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.netease.mpay.oversea.scan.tools.Utils;

public class UDIDLib {
    static final String getUDID(Context cox) {
        String udid = Settings.Secure.getString(cox.getContentResolver(), "android_id");
        // ANDROID_ID is used only if it is non-empty, at least 15 characters long, and not the one
        // excluded value. The prefix records which source was used, so equal raw strings from
        // different sources give different inputs.
        if (udid != null && !udid.equals("") && !udid.equals("9774d56d682e549c") && udid.length() >= 15) {
            udid = "ANDROID_ID_" + "OVERSEA" + "_SCANNER:" + udid;
        } else if (Build.VERSION.SDK_INT >= 9) {
            udid = getBuildSerial(cox);
            if (udid != null) {
                udid = "BUILD_SERIAL_" + "OVERSEA" + "_SCANNER:" + udid;
            }
        }
        if (udid == null) {
            udid = "NULL_ID_" + "OVERSEA" + "_SCANNER:" + " (null)";
        }
        // The result is a 32-bit hash printed as text, possibly negative such as "-12345", so
        // distinct devices can collide.
        return String.valueOf(udid.hashCode());
    }

    private static String getBuildSerial(Context cox) {
        String serial = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            serial = getBuildSerialOnAndroidP(cox);
        } else {
            serial = Build.SERIAL;
        }
        if (serial == null) {
            return null;
        }
        // Serials shorter than 10 characters, or made only of zeros, are rejected; for example,
        // "0000000000" becomes empty once its zeros are removed.
        if (serial.length() < 10) {
            return null;
        }
        String tempSerial = serial.replace("0", "");
        if (tempSerial.equals("")) {
            return null;
        }
        return serial;
    }

    private static String getBuildSerialOnAndroidP(Context cox) {
        try {
            // On Android P and later the serial needs phone-state permission, and any exception is
            // swallowed and treated as no serial.
            if (Utils.hasPhoneStatePermission(cox)) {
                return Build.getSerial();
            }
        } catch (Exception e) {
        }
        return null;
    }
}
