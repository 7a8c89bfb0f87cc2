/*
 * Keeps one Custom Tabs session in a static field. On connect the service connection warms up the
 * browser and fills the field; on disconnect it clears the field; takeSession hands the session
 * out once.
 */
package com.netease.mpay.oversea;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

public class CustomTabsSessionHolder extends CustomTabsServiceConnection {
    private static CustomTabsSession session;

    /**
     * Returns null if no session is ready or it was already taken, because each call clears the
     * field.
     */
    public static CustomTabsSession takeSession() {
        CustomTabsSession holded = session;
        session = null;
        return holded;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        client.warmup(0L);
        session = client.newSession(null);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        session = null;
    }
}
