/*
 * Receives FCM callbacks. On a token refresh it fetches the current token, stores it as the "fcm"
 * registration ID and broadcasts it within the app. On each message it first uploads a receipt
 * event whose format depends on the value PushSetting.getVerCode returns. Then, unless the data
 * marks an AppsFlyer uninstall probe, it turns the data map into a NotifyMessageImpl JSON string
 * and broadcasts it to the app's own receivers under its ngpush permission.
 */
package com.netease.inner.pushclient.firebase;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.netease.inner.pushclient.PushClientReceiver;
import com.netease.inner.pushclient.PushManager;
import com.netease.push.utils.Crypto;
import com.netease.push.utils.NotifyMessageImpl;
import com.netease.push.utils.PushLog;
import com.netease.push.utils.PushSetting;
import com.netease.pushclient.PushManagerImpl;
import com.netease.pushclient.UnisdkDeviceUtil;
import com.netease.pushclient.UploadUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "NGPush_firebase_" + MyFirebaseMessagingService.class.getSimpleName();

    /**
     * The token passed in is only logged. The one stored and broadcast comes from a fresh getToken
     * call, and it reaches sendRegistrationToServer only when that task succeeds. Unlike
     * PushClient.registerPush, this path does not notify FirebaseMessageDispatcher listeners.
     */
    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        PushLog.w(TAG, "Fetching FCM registration token failed: " + task.getException());
                        return;
                    }
                    String token = task.getResult();
                    PushLog.d(TAG, "FirebaseMessaging.getInstance().getToken()=" + token);
                    sendRegistrationToServer(token);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();
        String reqId = data.get("reqid");
        // A value of 300 or more sends the newer receive event with this service as context; 31 to
        // 299 sends the older receiveMsg event; anything lower sends nothing. The payload handling
        // below runs in every case.
        if (PushSetting.getVerCode(this, getPackageName()) >= 300) {
            JSONObject uploadObj = new JSONObject();
            try {
                uploadObj.put("event_type", "receive");
                uploadObj.put("receive_channel", "fcm");
                // If there is no "data" entry, it is not JSON, or it lacks system_content, the
                // exception stops filling at this point. The object is still uploaded, carrying
                // only event_type and receive_channel.
                JSONObject gcmObject = new JSONObject(data.get("data"));
                JSONObject systemContent = gcmObject.optJSONObject("system_content");
                uploadObj.put("plan_id", systemContent.opt("plan_id"));
                uploadObj.put("push_id", systemContent.opt("push_id"));
                uploadObj.put("regid", PushSetting.getVaule(this, "regid"));
                uploadObj.put("account", PushManagerImpl.subscriber);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            UploadUtil.SendRequest(uploadObj, this);
        } else if (PushSetting.getVerCode(this, getPackageName()) >= 31) {
            JSONObject messageObj = new JSONObject();
            try {
                messageObj.put("eventType", "receiveMsg");
                messageObj.put("project", PushManagerImpl.project);
                messageObj.put("reqId", reqId);
                messageObj.put("packageName", getPackageName());
                messageObj.put("notificationState", PushManagerImpl.checkNotifySetting());
                messageObj.put("msgType", "2");
                messageObj.put("channelType", "fcm");
                messageObj.put("platform", "ad");
                messageObj.put("timezone", UnisdkDeviceUtil.getTimeZone());
                messageObj.put("sdkversion", "1.4.8");
                // Seconds since the epoch, narrowed to int.
                messageObj.put("timestamp", (int) (System.currentTimeMillis() / 1000));
                // An ngpush entry that is not valid JSON throws here, so subscriber is left out,
                // but the partial object is still sent.
                if (data.get("ngpush") != null) {
                    JSONObject ngpushJson = new JSONObject(data.get("ngpush"));
                    Log.d(TAG, "ngpushJson: " + ngpushJson);
                    messageObj.put("ngpush", ngpushJson);
                }
                messageObj.put("subscriber", PushManagerImpl.subscriber);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            UploadUtil.SendRequest(messageObj);
        }

        // Check if message contains a data payload.
        if (data != null && data.size() > 0) {
            Log.d(TAG, "Message data payload: " + data);
            // Data carrying this key ends processing here, so neither handleMessage nor the
            // notification log below runs; the receipt upload above has already happened.
            if (data.containsKey("af-uinstall-tracking")) {
                return;
            }

            handleMessage(this, data, remoteMessage);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Builds the message from the data map and, when present, the notification part, then
     * serializes and broadcasts it; nothing is broadcast if serialization throws.
     */
    private void handleMessage(Context context, Map<String, String> message, RemoteMessage remoteMessage) {
        PushLog.i(TAG, "handleMessage");
        PushLog.d(TAG, "message=" + message);
        JSONObject customJson = new JSONObject();

        RemoteMessage.Notification notification = remoteMessage.getNotification();

        String title = message.get("title");
        String msg = message.get("msg");
        String ext = message.get("ext");
        String notifyidStr = message.get("notify_id");
        String reqid = message.get("reqid");
        int notifyid = 0;
        // A missing or empty notify_id leaves notifyid at 0. "12" parses to 12; a non-numeric
        // value such as "abc" makes parseInt throw, and Crypto.getUniqueInteger supplies the ID
        // instead. The notification fields are copied into customJson only after a successful
        // parse, since they share that try.
        if (!TextUtils.isEmpty(notifyidStr)) {
            try {
                notifyid = Integer.parseInt(notifyidStr);

                if (notification != null) try {
                    customJson.put("click_action", notification.getClickAction());
                    customJson.put("color", notification.getColor());
                    customJson.put("tag", notification.getTag());
                    customJson.put("icon", notification.getIcon());
                    customJson.put("link", notification.getLink());
                    customJson.put("sound", notification.getSound());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                PushLog.e(TAG, "parseInt exception:" + e.toString());
                notifyid = Crypto.getUniqueInteger(notifyidStr);
            }
        }

        PushLog.d(TAG, "title=" + title);
        PushLog.d(TAG, "msg=" + msg);
        PushLog.d(TAG, "ext=" + ext);
        PushLog.d(TAG, "notifyid=" + notifyid);
        PushLog.d(TAG, "reqid=" + reqid);

        JSONObject ngpushJson = null;
        Map<String, String> map = remoteMessage.getData();
        // Every data entry is copied into customJson after the notification fields, so a data key
        // such as "color" overwrites the notification value. If the ngpush value is not valid
        // JSON, the raw string is still stored but ngpushJson stays null.
        for (String key : map.keySet()) {
            PushLog.d(TAG, "FirebasePushMessage key=" + key + "FirebasePushMessage value=" + map.get(key));
            try {
                customJson.put(key, map.get(key));
                if ("ngpush".equals(key)) {
                    ngpushJson = new JSONObject(map.get(key));
                    PushLog.d(TAG, "ngpushJson=" + ngpushJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        NotifyMessageImpl n;
        // The ngpush-aware constructor is used only when a parsed ngpush object exists.
        if (ngpushJson != null) {
            n = new NotifyMessageImpl(title, msg, ext, notifyid, reqid, "", "fcm", customJson.toString(), ngpushJson);
        } else {
            n = new NotifyMessageImpl(title, msg, ext, notifyid, reqid, "", "fcm", customJson.toString());
        }
        String jsonstr;
        try {
            jsonstr = n.writeToJsonString();
        } catch (Exception e) {
            PushLog.e(TAG, "writeToJsonString exception:" + e);
            e.printStackTrace();
            return;
        }

        Intent intent = PushClientReceiver.createMessageIntent();
        intent.putExtra("message", jsonstr);
        intent.putExtra("lasttime", System.currentTimeMillis() / 1000);
        intent.setPackage(context.getPackageName());
        PushLog.d(TAG, "handleMessage, sendBroadcast");
        // setPackage keeps the intent inside this app, and the permission argument delivers it
        // only to receivers holding <package>.permission.ngpush.
        context.sendBroadcast(intent, context.getPackageName() + ".permission.ngpush");
    }

    /**
     * Stores the token as the "fcm" registration ID with PushManager, then announces it through
     * the same permission-guarded broadcast used for messages.
     */
    private void sendRegistrationToServer(String mRegId) {
        PushLog.d(TAG, "mRegId=" + mRegId);
        PushManager.getInstance().setRegistrationID(this, "fcm", mRegId);

        broadcastRegid(this, mRegId);
    }

    /**
     * The token travels in the devid extra of the new-ID intent.
     */
    private void broadcastRegid(Context context, String deviceid) {
        Intent intent = PushClientReceiver.createNewIDIntent();
        intent.putExtra("devid", deviceid);
        intent.setPackage(context.getPackageName());
        PushLog.d(TAG, "broadcast regid:" + deviceid);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.ngpush");
    }

    @Override
    public void onDeletedMessages() {

    }
}
