/*
 * Singleton that reads the saved SessionInfo and passes the callback, synchronously, a JSON string
 * with the one boolean hasLocalGuest.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 本机是否有 PN 游客 (SessionInfo 里的游客会话), 以 JSON {"hasLocalGuest": ...} 交给回调
 */
public class GuestInfoProvider {
    private static final GuestInfoProvider INSTANCE = new GuestInfoProvider();

    public static GuestInfoProvider getInstance() {
        return INSTANCE;
    }

    public void fetch(Activity activity, ResultCallback<String> callback) {
        SessionInfo session = SessionInfo.load(activity);
        // True only when both the account and the session id are non-empty; either one missing
        // gives false.
        boolean hasLocalGuest = !TextUtils.isEmpty(session.account) && !TextUtils.isEmpty(session.sessionId);
        try {
            callback.onSuccess(new JSONObject().put("hasLocalGuest", hasLocalGuest).toString());
        } catch (Exception e) {
            OverseaLog.logException(e);
            // A JSON error goes to onFailed with ERR_UNKNOWN instead of onSuccess.
            callback.onFailed(ErrorCode.ERR_UNKNOWN, e.getMessage());
        }
    }
}
