/*
 * Holds the shared module's version string as one public constant.
 */
package com.netease.ntunisdk;

public class Version {
    // 公共模块版本号
    public static final String value = "1.6.4.0";
}
