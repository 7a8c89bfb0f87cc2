package com.netease.neox.crashhunter;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int nxcrashhunter_appkey = 2131558557;
        public static int nxcrashhunter_engine_version = 2131558558;
        public static int nxcrashhunter_project = 2131558559;
        public static int nxcrashhunter_so = 2131558560;
        public static int nxcrashhunter_upload_url = 2131558561;
    }

    public static final class bool {
        private bool() {}
        public static int nxcrashhunter_delay_start = 2131034114;
    }
}
