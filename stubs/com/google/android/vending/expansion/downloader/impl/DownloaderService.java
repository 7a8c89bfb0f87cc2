// Stand-in for Google Play's APK Expansion downloader library (com.google.android.vending.expansion.downloader),
// which no registry serves. Only what ObbDownloaderService overrides. With no Play licensing service the licence
// check is refused, so there is nothing to download: the service ends as soon as it is started.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LVLDL", "licence check refused: no expansion files to download");
        // Stops at once; the library's service checks the licence and downloads.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
