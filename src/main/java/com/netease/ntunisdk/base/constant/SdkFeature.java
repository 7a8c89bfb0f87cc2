package com.netease.ntunisdk.base.constant;

/**
 * 支持的能力枚举
 */

public enum SdkFeature {
    /**
     * 渠道是否有登出方法
     */
    Logout("logout", "FEATURE_HAS_LOGOUT"),
    /**
     * 是否支持管理平台
     */
    Manager("manager", "FEATURE_HAS_MANAGER"),
    /**
     * 是否有退出界面
     */
    Exit("exit", "FEATURE_EXIT_VIEW"),
    /**
     * 渠道是否支持分享
     */
    Share("share", "FEATURE_HAS_SHARE");
    /**
     * 支持的feature名称
     */
    public String featureKey;
    /**
     * 支持的feature对应的标志key
     */
    public String featureFlagName;

    /**
     * 构造函数
     *
     * @param feature 支持名称
     * @param flag    支持标识
     */
    SdkFeature(String feature, String flag) {
        // Each feature carries two keys, e.g. Share has featureKey "share" and featureFlagName
        // "FEATURE_HAS_SHARE".
        featureKey = feature;
        featureFlagName = flag;
    }
}
