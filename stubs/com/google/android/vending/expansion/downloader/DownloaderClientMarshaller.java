// Stand-in for Google Play's APK Expansion downloader library (com.google.android.vending.expansion.downloader),
// which no registry serves. Only what the launcher calls. The library asks the licence server again until a version
// is licensed; this one's never is, so each call starts the download service for its licence check.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

public class DownloaderClientMarshaller {
    public static final int LVL_CHECK_REQUIRED = 1;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }
}
