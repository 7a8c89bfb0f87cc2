package com.netease.ntunisdk.pharos;

public final class R {
    private R() {
    }
 
    public static final class string {
        public static final int unisdk_pharos_name = 2131559073;

        private string() {
        }
    }
}
