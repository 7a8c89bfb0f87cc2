/*
 * Treats null, empty, or the text "null" (ignoring surrounding whitespace) as empty.
 */
package tv.danmaku.cc.media.player.utils;

public class StringUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || "".equals(s) || "null".equals(s.trim());
    }
}
