/*
 * Tests single bits of a channel_mode value; bits combine, so 5 means login enabled with auto
 * login off.
 */
package com.netease.mpay.oversea;

/**
 * channel_mode 位: 1 可登录, 2 受限, 4 关闭自动登录
 */
public class ChannelUtils {
    public static boolean isEnabled(int mode) {
        return (mode & 1) != 0;
    }

    public static boolean isLimited(int mode) {
        return (mode & 2) != 0;
    }

    public static boolean isAutoLoginOff(int mode) {
        return (mode & 4) != 0;
    }
}
