package com.netease.mcount;

/** 服务端配置 log_level 的取值 */
public enum LogLevel {
    DISABLED
}
