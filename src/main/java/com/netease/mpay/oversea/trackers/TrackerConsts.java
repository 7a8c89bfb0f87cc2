package com.netease.mpay.oversea.trackers;

public class TrackerConsts {
    /** 打点上报的服务器, 随游戏配置的 host 更新 */
    public static String TRACKER_URL = "https://sdk-global.example";
}
