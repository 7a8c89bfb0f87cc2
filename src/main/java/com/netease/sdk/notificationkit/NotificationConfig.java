/*
 * Fixed settings for one progress poll: a nonzero speedMode adds a speed figure, intervalMs spaces
 * the polls, and id keys them.
 */
package com.netease.sdk.notificationkit;

/**
 * 通知栏进度条的配置: 速度显示方式, 刷新间隔 (毫秒), 通知 id
 */
public class NotificationConfig {
    final short speedMode;
    final long intervalMs;
    final String id;

    public NotificationConfig(short speedMode, long intervalMs, String id) {
        this.speedMode = speedMode;
        this.intervalMs = intervalMs;
        this.id = id;
    }
}
