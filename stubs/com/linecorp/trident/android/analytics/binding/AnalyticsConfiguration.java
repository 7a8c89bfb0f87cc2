// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry): Growthy analytics settings.
package com.linecorp.trident.android.analytics.binding;

public class AnalyticsConfiguration {
    boolean autoSetUserId;
    boolean trackAllUser;
    AnalyticsLoggingOption loggingOption;

    public void setIsEnableAutoSetUserId(boolean enable) {
        this.autoSetUserId = enable;
    }

    public void setIsTrackAllUser(boolean trackAll) {
        this.trackAllUser = trackAll;
    }

    public void setLoggingOption(AnalyticsLoggingOption option) {
        this.loggingOption = option;
    }
}
