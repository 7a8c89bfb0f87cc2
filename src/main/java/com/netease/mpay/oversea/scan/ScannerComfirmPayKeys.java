/*
 * String keys for the fields of a scanned payment confirmation: account and session data,
 * channels, item, price and currency, and order status and time. Every value in ScannerKeys
 * appears here with the same string, so a change to a shared key must be made in both classes.
 */
package com.netease.mpay.oversea.scan;

public final class ScannerComfirmPayKeys {
    public static final String APP_CHANNEL = "app_channel";
    public static final String USER_ID = "user_id";
    public static final String SESSION = "session";
    public static final String DEVICE_ID = "device_id";
    public static final String LOGIN_CHANNEL = "login_channel";
    public static final String GV = "gv";
    public static final String PAY_CHANNEL = "pay_channel";
    public static final String CURRENCY = "currency";
    public static final String PRICE = "price";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_NAME = "item_name";
    public static final String ITEM_NUMBERS = "item_numbers";
    public static final String HOST_ID = "host_id";
    public static final String JF_GAME_ID = "jf_game_id";
    public static final String ROLE_ID = "role_id";
    public static final String EXT_INFO = "ext_info";
    public static final String STATUS = "status";
    public static final String PURCHASE_TIME = "purchase_time";
    public static final String ORDER_ID = "order_id";
}
