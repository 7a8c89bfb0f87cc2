package com.netease.mpay.oversea.scan;

import com.netease.mpay.oversea.GameLanguage;

public class Consts {
    /** scanner server, e.g. "https://host/api"; the requests add "/qrcode/config" and the like */
    public static String API_PREFIX;
    public static String APP_ID;
    public static String LOGIN_CHANNEL;
    public static String APP_CHANNEL;
    public static String UDID;
    public static GameLanguage language;

    /** the pay QR code last scanned, for the game to confirm the payment */
    public static String QRCODE_UUID;
    public static String CONFIRM_PAY_URL;
}
