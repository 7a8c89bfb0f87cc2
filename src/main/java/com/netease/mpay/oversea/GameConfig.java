/*
 * Holds the game's startup options: game ID and channel, server host, language, debug flag,
 * switches that hide UI buttons, and the login channel IDs to hide. The constructor fixes the
 * identity and starts with an empty forbidden set, and the setters adjust the rest. The publish
 * area picks the host: 3 selects the Middle East server and any other value the global one, in
 * both getDefaultDomain and setPublishArea. setPublishArea also stores the area in the shared SDK
 * settings. updateMpayHosts changes the tracker URL, not this config's host.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import com.netease.mpay.oversea.trackers.TrackerConsts;

import java.util.HashSet;
import java.util.Set;

/**
 * 游戏初始化参数
 */
public class GameConfig {
    public final String appChannel;
    public final String gameId;
    public String host;
    public GameLanguage language;
    public boolean debug;
    /**
     * Set by setForbidChannels when the guest ID is passed; guest is never added to
     * forbidChannels.
     */
    public boolean hiddenGuest = false;
    public boolean hiddenCloseBtn = false;
    public boolean hiddenRegisterBirthdayCloseBtn = false;
    //屏蔽的登录方式id
    public Set<Integer> forbidChannels;

    public String jfGameId;

    /**
     * 构造函数
     *
     * @param gameId     游戏Id
     * @param appChannel 发行渠道
     * @param host       服务器地址
     * @param debug      是否开启DEBUG
     */
    public GameConfig(String gameId, String appChannel, String host, GameLanguage language, boolean debug) {
        this.appChannel = appChannel;
        this.host = host;
        this.gameId = gameId;
        this.language = language;
        this.debug = debug;
        this.forbidChannels = new HashSet<Integer>();
    }

    /**
     * Always starts on the global host; call setPublishArea afterwards to switch regions.
     */
    public static GameConfig genDefaultConfig(String gameId, String appChannel, GameLanguage language, boolean debug) {
        String host = "https://sdk-global.example";
        return new GameConfig(gameId, appChannel, host, language,  debug);
    }

    /**
     * Logs the area at debug level; e.g. 3 returns the Middle East URL, while 1 or 0 returns the
     * global URL.
     */
    public static String getDefaultDomain(int area){
        OverseaLog.debug("publish area:"+area);
        if (area == 3)  {
            return "https://sdk-middle-east.example";
        } else {
            return "https://sdk-global.example";
        }
    }

    public static void updateMpayHosts(String host) {
        // Null or empty input keeps the current tracker URL.
        if (TextUtils.isEmpty(host)) return;
        TrackerConsts.TRACKER_URL = host;
    }

    public boolean isHiddenCloseBtn(){
        return hiddenCloseBtn;
    }

    public boolean isHiddenRegisterBirthdayCloseBtn() {
        return hiddenRegisterBirthdayCloseBtn;
    }

    /**
     * 设置是否开启DEBUG
     *
     * @param enabled true打开，false关闭
     */
    public void setDebug(boolean enabled) {
        debug = enabled;
    }


    /**
     * 设置禁止的登录方式，传入游客时隐藏游客登录
     *
     * @param channels 渠道ID
     */
    public void setForbidChannels(Integer... channels) {
        if (channels == null) {
            return;
        }
        // hiddenGuest is reset on every call, so a later call without the guest ID shows guest
        // again, while forbidChannels only grows across calls.
        hiddenGuest = false;
        for (Integer channel : channels) {
            // Inherit, more and unknown IDs are dropped without effect; any other ID is added to
            // the set, and repeats collapse in the HashSet.
            if (channel == LoginType.GUEST.getId()) {//游客
                hiddenGuest = true;
            } else if (channel != LoginType.INHERIT.getId()
                    && channel != LoginType.MORE.getId()
                    && channel != LoginType.UNKNOWN.getId()) {
                forbidChannels.add(channel);
            }
        }

    }

    /**
     * 是否隐藏会话选择界面的关闭按钮，默认false
     *
     * @param hiddenCloseBtn true 隐藏,false 显示
     */
    public void setHiddenCloseBtn(boolean hiddenCloseBtn) {
        this.hiddenCloseBtn = hiddenCloseBtn;
    }

    /**
     * 是否隐藏注册界面的关闭按钮，默认false
     *
     * @param hiddenRegisterBirthdayCloseBtn true 隐藏,false 显示
     */
    public void setHiddenRegisterBirthdayCloseBtn(boolean hiddenRegisterBirthdayCloseBtn) {
        this.hiddenRegisterBirthdayCloseBtn = hiddenRegisterBirthdayCloseBtn;
    }

    /**
     * 设置jf游戏Id
     *
     * @param jfGameId jf游戏唯一标识符
     */
    public void setJfGameId(String jfGameId) {
        this.jfGameId = jfGameId;
    }

    /**
     * 切换发行区域，sdk会根据选择的区域切换服务器地址
     *
     * @param area 发行区域，3为中东，其他为国际
     */
    public GameConfig setPublishArea(int area) {
        // The area goes to the shared settings before the host changes; returning this lets calls
        // be chained on the config.
        SdkContext.getSettings().setPublishArea(area);
        host = area == 3 ? "https://sdk-middle-east.example" : "https://sdk-global.example";
        return this;
    }

    /**
     * 设置游戏内语言
     */
    public void setLanguage(GameLanguage language) {
        // null keeps the current language.
        if (language == null) return;
        this.language = language;
    }
}
