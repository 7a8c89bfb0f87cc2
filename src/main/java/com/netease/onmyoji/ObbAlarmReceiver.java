package com.netease.onmyoji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// the downloader's alarm: wakes ObbDownloaderService to go on with its download
public class ObbAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ObbDownloaderService.class));
    }
}
