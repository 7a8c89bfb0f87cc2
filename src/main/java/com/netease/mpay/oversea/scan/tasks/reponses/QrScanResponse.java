/*
 * Carries the result of a QR scan lookup: the code's uuid, status and data, the confirm URL, the
 * game name and a token-persist mode. The nested classes only group integer codes.
 * WebTokenPersistMode turns the persist value into two yes/no decisions for the page: whether to
 * show the option, and whether it starts checked.
 */
package com.netease.mpay.oversea.scan.tasks.reponses;

import com.netease.mpay.oversea.scan.server.modules.response.Response;

import java.io.Serializable;

public class QrScanResponse extends Response implements Serializable {

    public static class QRSCANNER_TYPE {
        public static final int LOGIN = 1;
        public static final int PAY = 2;
        public static final int GAME_AUTH = 3;
    }

    public static class QRSCANNER_STATUS {
        public static final int DEFAULT = 0;
        public static final int SCANNED = 1;
        public static final int CONFIRMED = 2;
        public static final int CANCELED = 3;
    }

    public static final class WebTokenPersistMode {
        public static final int NOT_SHOW = 0;   /* 不在页面显示状态保持选项 */
        public static final int SHOW_AND_DISAGREE = 1;   /* 在页面显示状态保持选项，用户需要选择（默认不同意） */
        public static final int SHOW_AND_AGREE = 2;   /* 在页面显示状态保持选项，用户需要选择（默认同意） */

        /**
         * Only SHOW_AND_AGREE pre-checks the option. For example, 1 gives shouldShow true but
         * shouldAgree false, and 0 or any unknown value gives false for both.
         */
        public static boolean shouldAgree(int token_persit_flag) {
            return token_persit_flag == SHOW_AND_AGREE;
        }

        public static boolean shouldShow(int token_persist_flag) {
            return token_persist_flag == SHOW_AND_DISAGREE || token_persist_flag == SHOW_AND_AGREE;
        }
    }

    public String uuid;
    public int status;
    public String data;
    public String confirmUrl;

    public String gameName;
    public int webTokenPersist;  /* 可取值为 WebTokenPersistMode，用以描述用户是否可以在页面确定请求的状态保存时间 */

}
