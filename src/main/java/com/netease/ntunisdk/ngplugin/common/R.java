package com.netease.ntunisdk.ngplugin.common;

public final class R {

    private R() {
    }

}
