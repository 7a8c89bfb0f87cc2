package tv.danmaku.cc.media.player;

import tv.danmaku.cc.media.player.utils.SPUtils;

public class ConfigHelper {
    private static final String SP_KEY_PLAYER_STAT = "key_player_stat";

    // switched on in the player's shared preferences (com.netease.cclive.sp)
    public static boolean getPlayerStatEnable() {
        return SPUtils.getSwitcherValueInt(SP_KEY_PLAYER_STAT) == 1;
    }
}
