/*
 * Drives a download progress notification by polling a listener on the main thread;
 * initNotification must run first to set up NotificationUtil and take the app label as title. Each
 * registered config gets a self-reposting Runnable kept by id; each run reads code, bytes and
 * size, shows sizes, optional speed and percent, echoes them through onSendData, then reposts. A
 * nonzero code, or unregistering, removes the poll and dismisses the notification.
 */
package com.netease.sdk.notificationkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.ntunisdk.ntf.NotificationUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 通知栏进度条: 每个间隔向监听者取一次进度, 显示在 NotificationUtil 的进度通知里, 完成或失败时移除
 */
public class NotificationKitManager {
    private static final String TAG = "NotificationKit";
    private static final NotificationKitManager INSTANCE = new NotificationKitManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> polls = new HashMap<>();
    private String title = "";

    public static NotificationKitManager getInstance() {
        return INSTANCE;
    }

    public void initNotification(Context context) {
        NotificationUtil.init(context);
        title = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public void registerNotificationBarListener(final NotificationConfig config, final NotificationListener listener) {
        Runnable poll = new Runnable() {
            // Bytes seen on the previous poll; it stays -1 until the first poll, so no speed is
            // shown then.
            private long lastBytes = -1;

            @Override
            public void run() {
                try {
                    JSONObject data = listener.onReceiveData();
                    int code = data.optInt("code");
                    if (code != 0) {
                        stop(config);
                        return;
                    }
                    long bytes = data.optLong("bytes");
                    long size = data.optLong("size");
                    String message = mb(bytes) + " / " + mb(size);
                    if (config.speedMode != 0 && lastBytes >= 0) {
                        // Bytes gained per interval are scaled to one second: 2 MB gained over 500
                        // ms gives 4.0 MB/s. Math.max keeps a zero interval from dividing by zero.
                        message += "  " + mb((bytes - lastBytes) * 1000 / Math.max(1, config.intervalMs)) + "/s";
                    }
                    lastBytes = bytes;
                    // Percent done: 3 MB of 12 MB gives 25. A size of 0 shows 0 instead of
                    // dividing by zero.
                    int progress = size > 0 ? (int) (bytes * 100 / size) : 0;
                    NotificationUtil.update(title, message, progress);
                    listener.onSendData(new JSONObject().put("id", config.id).put("message", message).put("progress", progress));
                } catch (Exception e) {
                    Log.e(TAG, "poll: " + e);
                }
                // Reposts even after an exception, so one bad poll doesn't end the loop; only the
                // nonzero-code path returns before this.
                handler.postDelayed(this, config.intervalMs);
            }
        };
        synchronized (polls) {
            // Registering an id again replaces its poll and cancels the queued old one, so one
            // loop runs per id.
            Runnable old = polls.put(config.id, poll);
            handler.removeCallbacks(old);
        }
        handler.post(poll);
    }

    public void unregisterNotificationBarListener(final NotificationConfig config) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stop(config);
            }
        });
    }

    private void stop(NotificationConfig config) {
        synchronized (polls) {
            handler.removeCallbacks(polls.remove(config.id));
        }
        NotificationUtil.dismiss();
    }

    private static String mb(long bytes) {
        return String.format(Locale.US, "%.1f MB", bytes / 1048576.0);
    }
}
