/*
 * Starts FCM registration from app code. registerPush asks Firebase for the current token
 * asynchronously. On success it stores the token as the "fcm" registration ID, broadcasts it
 * inside the app under the ngpush permission, and passes it to FirebaseMessageDispatcher
 * listeners.
 */
package com.netease.inner.pushclient.firebase;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.netease.inner.pushclient.PushClientReceiver;
import com.netease.inner.pushclient.PushManager;
import com.netease.push.utils.PushLog;

public class PushClient {

    private static final String TAG = "NGPush_Firebase_" + PushClient.class.getSimpleName();

    public PushClient() {
        PushLog.i(TAG, "PushClient constructed");
    }

    public static void registerPush(final Context ctx) {
        PushLog.i(TAG, String.format("registerPush"));
        // Exceptions while obtaining FirebaseMessaging or adding the listener are only printed;
        // registration then simply does not happen.
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed token task is logged, and nothing is stored, broadcast or
                    // dispatched.
                    if (!task.isSuccessful()) {
                        PushLog.w(TAG, "Fetching FCM registration token failed: " + task.getException());
                        return;
                    }
                    String token = task.getResult();
                    PushLog.d(TAG, "FirebaseMessaging.getInstance().getToken()=" + token);
                    PushManager.getInstance().setRegistrationID(ctx, "fcm", token);
                    broadcastRegid(ctx, token);

                    // Dispatch follows the store and broadcast, so listeners see a token that is
                    // already recorded.
                    FirebaseMessageDispatcher.dispatch(ctx, token);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void broadcastRegid(Context context, String deviceid) {
        Intent intent = PushClientReceiver.createNewIDIntent();
        intent.putExtra("devid", deviceid);
        intent.setPackage(context.getPackageName());
        PushLog.d(TAG, "broadcast regid:" + deviceid);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.ngpush");
    }
}
