/*
 * Holds three public static int constants, each named after a four-character pixel format code.
 */
package tv.danmaku.cc.media.player.option;

public class AvFourCC {

    public static int SDL_FCC_RV16 = 0x36315652;
    public static int SDL_FCC_RV32 = 0x32335652;
    public static int SDL_FCC_YV12 = 0x32315659;

}
