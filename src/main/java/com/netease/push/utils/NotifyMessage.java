/*
 * Carries one push message's fields and converts them to and from a JSON object with fixed keys.
 * getFrom recovers a message from an Activity's intent or any intent, returning null when there is
 * none or the JSON does not parse. readFromJsonString and writeToJsonString are the two halves of
 * that round trip, while NotifyMessageImpl fills the fields directly.
 */
package com.netease.push.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

/** A push message as the app sees it; it travels as JSON in the "NotifyMessage" extra of the click intent. */
public class NotifyMessage {
    private static final String TAG = "NGPush_NotifyMessage";

    protected String mTitle;
    protected String mMsg;
    protected String mExt;
    /**
     * Serves as the notification id, the click intent's request code and the repeat-protect key
     * when the message is shown.
     */
    protected int mNotifyid;
    protected String mReqid;
    protected String mExtra;
    protected String mChannel;
    protected String mCustom;
    protected JSONObject mNgpushJson;
    /**
     * 0 means no icon of its own; showNotification then falls back to the app icon.
     */
    protected int mIcon;

    public static NotifyMessage getFrom(Context context) {
        // A service or application context has no intent of its own, so it yields null.
        if (context instanceof Activity) {
            return getFrom(((Activity) context).getIntent());
        }
        return null;
    }

    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null) {
            return null;
        }
        // A missing or empty extra means the intent did not come from a notification click, which
        // returns null.
        String json = intent.getStringExtra(PushConstants.NOTIFY_MESSAGE);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return readFromJsonString(json);
        } catch (Exception e) {
            PushLog.e(TAG, "getFrom:" + e);
            return null;
        }
    }

    /**
     * The opt readers do not fail on missing keys: absent strings become "", absent ints 0, and an
     * absent ngpush object null, so only malformed JSON throws.
     */
    public static NotifyMessage readFromJsonString(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        NotifyMessage n = new NotifyMessage();
        n.mTitle = o.optString("title");
        n.mMsg = o.optString("msg");
        n.mExt = o.optString("ext");
        n.mNotifyid = o.optInt("notifyid");
        n.mReqid = o.optString("reqid");
        n.mExtra = o.optString("extra");
        n.mChannel = o.optString("channel");
        n.mCustom = o.optString("custom");
        n.mNgpushJson = o.optJSONObject("ngpush");
        n.mIcon = o.optInt("icon");
        return n;
    }

    /**
     * org.json drops a key whose value is null, so null fields are left out and read back as ""
     * (or null for ngpush).
     */
    public String writeToJsonString() throws Exception {
        JSONObject o = new JSONObject();
        o.put("title", mTitle);
        o.put("msg", mMsg);
        o.put("ext", mExt);
        o.put("notifyid", mNotifyid);
        o.put("reqid", mReqid);
        o.put("extra", mExtra);
        o.put("channel", mChannel);
        o.put("custom", mCustom);
        o.put("ngpush", mNgpushJson);
        o.put("icon", mIcon);
        return o.toString();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getExt() {
        return mExt;
    }

    public int getNotifyid() {
        return mNotifyid;
    }

    public String getReqid() {
        return mReqid;
    }

    public JSONObject getNgpushJson() {
        return mNgpushJson;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    @Override
    public String toString() {
        // Leaves out extra, custom, ngpush and icon.
        return "NotifyMessage{title=" + mTitle + ", msg=" + mMsg + ", ext=" + mExt + ", notifyid=" + mNotifyid
                + ", reqid=" + mReqid + ", channel=" + mChannel + "}";
    }
}
