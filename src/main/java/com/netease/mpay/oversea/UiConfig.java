/*
 * Params holds the login and history page styles. The no-argument constructor keeps the defaults
 * 1, 1 and 0, and the other copies all three from a BindResponse.
 */
package com.netease.mpay.oversea;

public class UiConfig {
    public static class Params {
        public int loginStyle = 1;
        public int loginPageStyle = 1;
        public int historyPageStyle;

        public Params() {
        }

        public Params(BindResponse response) {
            loginStyle = response.loginStyle;
            loginPageStyle = response.loginPageStyle;
            historyPageStyle = response.historyPageStyle;
        }
    }
}
