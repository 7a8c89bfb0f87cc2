/*
 * Reads the kept session result through the SessionStore built from the given context and key.
 */
package com.netease.mpay.oversea;

import android.content.Context;

public class SdkConfigService extends SessionStore {
    protected SdkConfigService(Context context, String key) {
        super(context, key);
    }

    public SessionResult load() {
        return getSessionResult();
    }
}
