// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry). Initialising
// needs a configuration with an app id; it starts the services configured with it (analytics).
package com.linecorp.trident.android.binding;

import android.app.Activity;
import android.text.TextUtils;

import com.linecorp.trident.android.analytics.binding.AnalyticsConfiguration;
import com.linecorp.trident.android.analytics.binding.AnalyticsService;

import java.util.Vector;

public class TridentSDK {
    private static final TridentSDK INSTANCE = new TridentSDK();
    private static Activity activity;
    private boolean initialized;

    public static TridentSDK getInstance() {
        return INSTANCE;
    }

    public static void setActivity(Activity a) {
        activity = a;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public void initialize(Vector configurations, CallBackListener2<Boolean, Error> callback) {
        boolean hasApp = false;
        for (Object conf : configurations) {
            if (conf instanceof TridentConfiguration && !TextUtils.isEmpty(((TridentConfiguration) conf).appId)) {
                hasApp = true;
            } else if (conf instanceof AnalyticsConfiguration) {
                ServiceManager.getInstance().services.put(ServiceType.ServiceAnalytics, new AnalyticsService());
            }
        }
        synchronized (this) {
            initialized = hasApp;
        }
        callback.onCallback(hasApp, hasApp ? null : new Error(-1, "no application identifier"));
    }
}
