package com.netease.ntunisdk.okhttp;

public final class R {
    private R() {
    }
}
