// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry): Growthy analytics
// keeps the tracked user; nothing is sent anywhere.
package com.linecorp.trident.android.analytics.binding;

public class AnalyticsService {
    private String userId;
    private AnalyticsAuthProvider provider;

    public synchronized void setUserId(String userId, AnalyticsAuthProvider provider) {
        this.userId = userId;
        this.provider = provider;
    }
}
