package com.ZenviVex;

public final class R {

    private R() {}

    public static final class string {
        public static int  app_name = 2131558433;

        private string() {}
    }
}
