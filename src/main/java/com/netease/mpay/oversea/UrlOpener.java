/*
 * Opens the URL in a Custom Tab pinned to a browser that supports them. It returns false, so the
 * caller can use another way, when there is no such browser or the launch fails.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/** Opens a URL in a Custom Tab when a browser offers them. */
public class UrlOpener {
    private final String url;

    public UrlOpener(String url) {
        this.url = url;
    }

    public boolean tryOpen(Activity activity) {
        // Null means no installed browser offers Custom Tabs.
        String browser = CustomTabsClient.getPackageName(activity, null);
        if (browser == null) {
            return false;
        }
        try {
            CustomTabsIntent intent = new CustomTabsIntent.Builder(CustomTabsSessionHolder.takeSession()).build();
            // Pins the intent to that browser so the system does not ask which app should open it.
            intent.intent.setPackage(browser);
            intent.launchUrl(activity, Uri.parse(url));
            return true;
        } catch (Exception e) {
            // Any launch failure is logged and reported as false.
            OverseaLog.logException(e);
            return false;
        }
    }
}
