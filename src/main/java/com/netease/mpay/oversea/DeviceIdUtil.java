/*
 * Derives three device identifiers. The first is a hex-encoded hash of the id from
 * DeviceIdBuilder, kept in a static field. The second is a labelled raw id taken from ANDROID_ID
 * or else the build serial, also kept once resolved. The third is a tag that joins both sources
 * and encodes them into a string prefixed "oversea". On Android P and later a serial is read only
 * with the phone-state permission.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceIdUtil {
    private static String hashedDeviceId;

    /**
     * Synchronized so that concurrent first callers build and hash the id only once; later calls
     * return the stored hex string without using the arguments.
     */
    public static synchronized String getDeviceId(Context context, String ad) {
        if (hashedDeviceId != null) {
            return hashedDeviceId;
        }

        String deviceId = new DeviceIdBuilder(context, ad).build();
        byte[] raw = deviceId.getBytes();
        byte[] hashed = ByteCodec.hash(raw);
        hashedDeviceId = ByteCodec.toHex(hashed);

        return hashedDeviceId;
    }

    private static String getSerial(Context context) {
        String serial;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            serial = getSerialSafe(context);
        } else {
            serial = android.os.Build.SERIAL;
        }

        if (serial == null) {
            return null;
        }

        // A serial needs ten or more characters and something other than zeros: "123" is too
        // short, and "0000000000" is empty once the zeros are removed.
        if (serial.length() < 10)
            return null;

        if ((serial.replace("0", "")).equals(""))
            return null;

        return serial;
    }

    private static String getSerialSafe(Context context) {
        try {
            if (CommonUtils.hasPhoneStatePermission(context)) {
                return android.os.Build.getSerial();
            }
        } catch (Exception e) {

        }
        return null;
    }

    static String deviceIdSource;

    static String resolveDeviceId(Context context) {
        // The first resolved id is kept in deviceIdSource and returned on every later call.
        if (!TextUtils.isEmpty(deviceIdSource)) {
            return deviceIdSource;
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID must be non-empty, at least 15 characters long and differ from the one fixed
        // value excluded here; otherwise the serial is tried.
        if (deviceId != null && !deviceId.equals("") && !deviceId.equals("9774d56d682e549c") && deviceId.length() >= 15) {
            deviceId = "ANDROID_ID_4_LOGIN:" + deviceId;
        } else if (Build.VERSION.SDK_INT >= 9) {
            deviceId = getSerial(context);
            if (deviceId != null) {
                deviceId = "BUILD_SERIAL_4_LOGIN:" + deviceId;
            }
        }
        if (deviceId == null) {
            // When no source is usable, a fixed placeholder id is used rather than null.
            deviceId = "NULL_ID_4_LOGIN: (null)";
        }

        deviceIdSource = deviceId;
        return deviceId;
    }
    public static String getDeviceTag(Context context) {
        String osbuild = (Build.VERSION.SDK_INT >= 9) ? getSerial(context) : "";
        // Missing values become "unknown", so with neither id available the tag source is
        // "unknown:unknown".
        String tag = String.format("%s:%s", nullToUnknown(getAndroidId(context)), nullToUnknown(osbuild));
        return "oversea" + scramble(tag);

    }

    private static String getAndroidId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    private static String scramble(String src) {
        String base64Str = BaseEncoder.encode(src.getBytes(), 0);
        char[] chars = base64Str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The text is Base64-encoded first; then even positions drop one code unit and odd
            // positions gain one, so "Zg" becomes "Yh".
            chars[i] += (i % 2 == 0) ? -1 : 1;
        }
        return new String(chars);
    }

    private static String nullToUnknown(String src) {
        return (src == null || src.equals("") ? "unknown" : src);
    }
}
