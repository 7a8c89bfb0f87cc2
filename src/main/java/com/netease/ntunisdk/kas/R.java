package com.netease.ntunisdk.kas;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int orbit = 2131886080;

        private raw() {
        }
    }

    public static final class string {
        public static final int unikas_message = 2131558963;
        public static final int unikas_title = 2131558964;

        private string() {
        }
    }
}
