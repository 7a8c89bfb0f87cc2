/*
 * Names two broadcast actions, one for a new registration id and one for a message. Builds Intents
 * carrying only the action, leaving extras and target to the caller.
 */
package com.netease.inner.pushclient;

import android.content.Intent;

/** The broadcasts the push channels send to the app's com.netease.pushclient.PushClientReceiver. */
public class PushClientReceiver {
    public static final String ACTION_NEW_ID = "com.netease.inner.pushclient.NEW_ID";
    public static final String ACTION_MESSAGE = "com.netease.inner.pushclient.MESSAGE";

    public static Intent createNewIDIntent() {
        return new Intent(ACTION_NEW_ID);
    }

    public static Intent createMessageIntent() {
        return new Intent(ACTION_MESSAGE);
    }
}
