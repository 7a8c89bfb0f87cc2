package com.netease.neox.nxandroid;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int neox_root = 2131558542;
    }
}
