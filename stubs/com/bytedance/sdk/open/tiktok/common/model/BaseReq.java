// Stand-in for TikTok's OpenSDK (com.bytedance.sdk.open.tiktok, not served by any registry).
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseReq {
}
