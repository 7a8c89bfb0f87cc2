// Stand-in for TikTok's OpenSDK (com.bytedance.sdk.open.tiktok, not served by any registry): the entry.
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;

public class TikTokOpenApiFactory {
    public static TikTokOpenApi create(Activity activity) {
        return new TikTokOpenApi(activity);
    }
}
