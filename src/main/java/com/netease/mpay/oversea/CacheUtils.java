/*
 * Empties the shared bitmap cache held by BitmapLoader's single instance.
 */
package com.netease.mpay.oversea;

/**
 * 登录图标等缓存
 */
public class CacheUtils {
    public static void clear() {
        BitmapLoader.getInstance().clear();
    }
}
