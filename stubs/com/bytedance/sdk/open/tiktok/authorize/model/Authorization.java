// Stand-in for TikTok's OpenSDK (com.bytedance.sdk.open.tiktok, not served by any registry).
package com.bytedance.sdk.open.tiktok.authorize.model;

import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

public class Authorization {
    public static class Request {
        public String scope;
        public String state;
    }

    public static class Response extends BaseResp {
        public String authCode;
    }
}
