/*
 * Holds shared plugin constants: the platform line separator, thread-pool sizing values, type
 * codes, text keys, server strings kept as hex text, and a few static fields left non-final so
 * other code can reassign them at runtime.
 */
package com.netease.ntunisdk.ngplugin.common;

/**
 * plugin 常量
 */
public final class PluginConstant {

    /**
     * 换行符
     */
    public static final String SEPARATOR = System.getProperty("line.separator");

    /**
     * 核心线程数，始终存活
     */
    public static final int CORE_POOl_SIZE = 5;

    /**
     * 最大线程数
     */
    public static final int MAXIMUM_POOL_SIZE = 10;

    /**
     * 存活时间
     */
    public static final long KEEP_ALIVE_TIME = 3;

    /**
     * apk类型
     */
    public static final int APPLICATION_TYPE = 126;
    public static final int ORIGIN_TYPE = 127;

    public static final String TEXT_KEY_HASH = "hash";
    public static final String TEXT_NAME_SPACE = "data";
    public static final String TEXT_SERVER_DOMAIN_KEY = "ef8373c04bfd11ea";
    /**
     * Stored as uppercase hex text, not as readable host names.
     */
    public static final String TEXT_SERVER_MPAY_NATIONAL_DOMAIN = "075B4E6FCFDA5188B1707211CA900D37AC59DD20D46F6C3B65FB61924AE78172DBA5D3F9FFF301170B3314F5B9AD3852";
    public static final String TEXT_SERVER_MPAY_ADMIN_DOMAIN = "075B4E6FCFDA5188B1707211CA900D37C5181C4205451DA73D6B6D49EED39FB730D1055B9E0D2020B2AE129512427D06";
    public static final String TEXT_SERVER_NOAH_NATIONAL_DOMAIN = "B2158F25B30BB95278FAE05E87221A6CFCDACD17A1807E9C2E34EE2F005FC0F9";
    public static final String TEXT_SERVER_MPAY_OVERSEA_DOMAIN = "B2158F25B30BB95278FAE05E87221A6C1E9E272B22E8CDDCF0B320B85FC090EE52AE626D637B7C678F986D3D6792F13F";
    public static final String TEXT_SERVER_MPAY_ADMIN_TEST_DOMAIN = "075B4E6FCFDA5188B1707211CA900D371DB2C7E13BC71AB2D06B4BDAE9ACD2003E358F48D4E62352E56B7CCB8F58616D";
    public static final String TEXT_SERVER_NOAH_OVERSEA_DOMAIN = "B2158F25B30BB95278FAE05E87221A6CB39F38493C0DBFF1992DE7F7B93BD9E08B8C770499CAABA8B4729BA9E55FA1DD";
    /**
     * Not final: PluginHandler.getUrlKey starts its query string with this prefix, so reassigning
     * it changes every URL key built afterwards.
     */
    public static String TEXT_SERVER_REGION = "/api/config?project=";
    public static String TEXT_SERVER_FLAG = "-1";

    public static final String OPTIMIZE_DIR = "dex";
    public static final String NATIVE_DIR = "valibs";

    /**
     * Mutable, and read each time getUrlKey runs rather than when a handler is built, so a later
     * change affects existing handlers too.
     */
    public static int TEXT_APP_MODE = 2;

    /**
     * Non-final static starting at -1, so other code may overwrite it at runtime.
     */
    public static int PUBLISH_AREA = -1;

}
