/*
 * Storage under a fixed extra key prefix. Its extraValue holds the device id for the app key only
 * when caching is enabled, and is null otherwise.
 */
package com.netease.mpay.oversea;

import android.content.Context;

public class ExtraStorage extends Storage {
    protected final String extraValue;

    protected ExtraStorage(Context context, String appKey, boolean enableCache) {
        super(context, appKey, "com.netease.mpay.extra.");
        if (enableCache) {
            extraValue = DeviceIdUtil.getDeviceId(context, appKey);
        } else {
            extraValue = null;
        }
    }

}
