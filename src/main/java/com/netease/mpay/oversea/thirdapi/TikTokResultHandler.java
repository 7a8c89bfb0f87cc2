/*
 * Passes a TikTok authorization result (a code or an error) to whichever login set itself as
 * handler on the Holder singleton. Each result is delivered at most once, and results that arrive
 * while no handler is waiting are dropped.
 */
package com.netease.mpay.oversea.thirdapi;

/**
 * TikTok 授权结果：TikTokEntryActivity 交给 Holder，Holder 转给正在等待的登录。
 */
public interface TikTokResultHandler {
    void onAuthCode(String authCode);

    void onError(int code);

    class Holder implements TikTokResultHandler {
        private static final Holder INSTANCE = new Holder();
        /**
         * At most one waiting login; setting a new handler replaces the previous one, which then
         * never hears back.
         */
        private TikTokResultHandler handler;

        public static Holder getInstance() {
            return INSTANCE;
        }

        public synchronized void setHandler(TikTokResultHandler handler) {
            this.handler = handler;
        }

        /**
         * Reads and clears the handler under one lock, so two results racing in cannot both reach
         * the same handler.
         */
        private synchronized TikTokResultHandler take() {
            TikTokResultHandler h = handler;
            handler = null;
            return h;
        }

        @Override
        public void onAuthCode(String authCode) {
            TikTokResultHandler h = take();
            // No waiting handler: the result is discarded.
            if (h != null) {
                h.onAuthCode(authCode);
            }
        }

        @Override
        public void onError(int code) {
            TikTokResultHandler h = take();
            if (h != null) {
                h.onError(code);
            }
        }
    }
}
