/*
 * Builds the URL of a channel's web login page. It uses the session's channel URL when one is set,
 * and otherwise the server host plus the type's apiPath. Game id, login type and scene are always
 * added; the account ids and the old ticket are added only when they are non-empty.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The address of a channel's web login page (the game config's for that channel, else the mpay server's), with the
 * accounts the login links.
 */
public class LoginUrls {
    public static final LoginUrls builder = new LoginUrls();

    public String buildUrl(Context context, String gameId, String deviceUserId, String oldId, String newId,
                           String oldTicket, LoginScene scene, LoginType type) {
        String page = SdkContext.getSession().getChannelUrl(type);
        // A null scene is sent as login. Example: with no channel URL, a null scene and only
        // deviceUserId d set, the result is the host plus apiPath, then
        // ?game_id=g&login_type=N&scene=login&device_user_id=d.
        Uri.Builder url = Uri.parse(TextUtils.isEmpty(page) ? ApiRequest.getServerHost() + type.apiPath : page).buildUpon()
                .appendQueryParameter("game_id", gameId)
                .appendQueryParameter("login_type", String.valueOf(type.getServerId()))
                .appendQueryParameter("scene", scene == null ? LoginScene.LOGIN.value : scene.value);
        append(url, "device_user_id", deviceUserId);
        append(url, "old_user_id", oldId);
        append(url, "new_user_id", newId);
        append(url, "old_ticket", oldTicket);
        return url.build().toString();
    }

    private static void append(Uri.Builder url, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            url.appendQueryParameter(key, value);
        }
    }
}
