/*
 * Static logging facade that forwards each call to LogUtil, plus f, which picks the level from an
 * integer.
 */
package tv.danmaku.cc.media.player.log;

public class CCLog {

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        LogUtil.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogUtil.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }

    /**
     * Levels 0 to 4 map onto verbose, debug, info, warn and error; any other value, such as 7 or
     * -1, falls back to debug.
     */
    public static void f(String tag, int level, String msg) {
        if (level == 0) {
            v(tag, msg);
        } else if (level == 1) {
            d(tag, msg);
        } else if (level == 2) {
            i(tag, msg);
        } else if (level == 3) {
            w(tag, msg);
        } else if (level == 4) {
            e(tag, msg);
        } else {
            d(tag, msg);
        }
    }
}
