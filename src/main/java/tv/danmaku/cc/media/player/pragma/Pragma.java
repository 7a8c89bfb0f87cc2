/*
 * Holds one static final boolean flag set to true, which the compiler can fold wherever code tests
 * it.
 */
package tv.danmaku.cc.media.player.pragma;

/**
 * 编译控制开关，可作为编译控制的一个补充
 **/
public class Pragma {

    public static final boolean ENABLE_VERBOSE = true;
}
