/*
 * Converts UTF-8 text to Base64 and back, using NO_WRAP so no line breaks are added or expected.
 */
package tv.danmaku.cc.media.player.utils;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String encode(String s) {
        return android.util.Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
    }
}
