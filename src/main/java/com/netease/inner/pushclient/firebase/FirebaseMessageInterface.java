/*
 * Callback handed each new FCM registration token with an Android context.
 */
package com.netease.inner.pushclient.firebase;

import android.content.Context;

public interface FirebaseMessageInterface {
    void onNewToken(Context paramContext, String paramString);
}
