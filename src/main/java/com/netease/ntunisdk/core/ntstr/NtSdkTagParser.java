/*
 * Only declares a callback that maps a color string to an Integer.
 */
package com.netease.ntunisdk.core.ntstr;

public class NtSdkTagParser {
    public interface OnColorReplacement {
        Integer replace2Color(String color);
    }
}
