package com.dev.downloader.constant;

/**
 * Declared from least restrained to most, so ordinal() follows that order.
 */
public enum ThreadMode {
    //无限制
    Extreme,
    //高性能但高压
    Performance,
    Good,
    Balance,
    //蜗牛模式
    Low
}
