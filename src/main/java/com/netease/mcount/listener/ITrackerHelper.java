package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

/**
 * 页面埋点信息的提供者（如 MpayActivity），由 TrackerManager 按 Activity 登记。
 */
public interface ITrackerHelper {

    String getAppKey();

    String getLibTag();

    String getTrackName(Context context);

    Map<String, Object> getTrackProperties(Context context);

    boolean isIgnored();
}
