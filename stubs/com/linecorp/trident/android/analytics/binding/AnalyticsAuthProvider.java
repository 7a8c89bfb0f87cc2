// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry): Growthy analytics.
package com.linecorp.trident.android.analytics.binding;

public enum AnalyticsAuthProvider {
    LINELogin, OtherLogin
}
