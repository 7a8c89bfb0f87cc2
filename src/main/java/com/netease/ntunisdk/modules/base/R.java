package com.netease.ntunisdk.modules.base;

public final class R {
    private R() {
    }
}
