/*
 * Builds the passport manage redirect address on the configured server host. game_id is always
 * included; the device user id, extra, user id and token are added only when non-empty.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/** The address of the passport's account management page on the mpay server, for the current account. */
public class AccountInfoFormatter {
    private static final String PATH = "/api/users/login/v2/nt_passport/manage/redirect";

    public static String buildUrl(Context context, String gameId, String deviceId, String extra, String userId,
                                  String token) {
        Uri.Builder url = Uri.parse(ApiRequest.getServerHost() + PATH).buildUpon()
                .appendQueryParameter("game_id", gameId);
        append(url, "device_user_id", deviceId);
        append(url, "extra", extra);
        append(url, "user_id", userId);
        append(url, "token", token);
        return url.build().toString();
    }

    /**
     * Skipping empty values keeps keys without a value out of the query string.
     */
    private static void append(Uri.Builder url, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            url.appendQueryParameter(key, value);
        }
    }
}
