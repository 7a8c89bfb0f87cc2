/*
 * Posts to /api/games/settings through a RequestExecutor run with the given step, and hands the
 * callback the GameSettings object that parseResponse builds. Unlike the other requests, it passes
 * null where they pass a user id or an empty string.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * 拉取游戏设置 (登录前, 设备数据恢复之前)
 */
public class SettingsRequest extends ApiRequest3<GameSettings> {

    public SettingsRequest(Activity activity, String gameId, RequestCallback<GameSettings> callback) {
        super(activity, gameId, null, callback);
    }

    @Override
    protected GameSettings doRequest(ApiStep step) throws ApiException {
        return new RequestExecutor<GameSettings>(activity, gameId, step).execute(new ApiRequest<GameSettings>(0, "/api/games/settings") {
            @Override
            protected GameSettings parseResponse(Context context, JSONObject json) {
                return new GameSettings();
            }
        });
    }
}
