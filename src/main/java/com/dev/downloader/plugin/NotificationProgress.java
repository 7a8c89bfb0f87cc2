/*
 * Feeds download progress to a notification-bar kit that pulls data through a listener rather than
 * receiving pushed updates. update() registers the listener on its first call; after that it only
 * rewrites bytes and size in the shared pgObject, which the listener returns on each
 * onReceiveData. finish() sets the final code and unregisters. check() initializes the kit only
 * when toShow is set, and neither update() nor finish() consults ready().
 */
package com.dev.downloader.plugin;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.utils.ContextRef;
import com.dev.downloader.utils.LogUtil;
import com.netease.sdk.notificationkit.NotificationConfig;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.NotificationListener;

import org.json.JSONObject;

public class NotificationProgress extends Plugin {

    /**
     * Null means no listener is registered yet; update and finish both branch on this.
     */
    private Object config;

    private final String id;
    private final long time;
    private final boolean toShow;
    private final short speedMode;

    /**
     * The older constructors default speedMode to 1, and this two-argument one also always shows
     * the notification.
     */
    @Deprecated
    public NotificationProgress(String id, long time) {
        this.id = id;
        this.time = time;
        this.toShow = true;
        this.speedMode = 1;
    }

    @Deprecated
    public NotificationProgress(String id, long time, boolean toShow) {
        this.id = id;
        this.time = time;
        this.toShow = toShow;
        this.speedMode = 1;
    }

    public NotificationProgress(String id, long time, boolean toShow, short speedMode) {
        this.id = id;
        this.time = time;
        this.toShow = toShow;
        this.speedMode = speedMode;
    }

    @Override
    protected void check() {
        try {
            if (toShow) {
                NotificationKitManager.getInstance().initNotification(ContextRef.getInstance(null).get());
                state = PluginState.Ready;
            } else {
                state = PluginState.NotReady;
            }
        } catch (Throwable t) {
            LogUtil.i("NotificationProgress", "check: " + t);
            state = PluginState.NotReady;
        }
    }

    /**
     * The kit receives this same object every time, so it always reads the latest values written
     * here.
     */
    private final JSONObject pgObject = new JSONObject();

    public void update(long bytes, long size) {
        try {
            if (config == null) {
                config = new NotificationConfig(speedMode, time, id);
                NotificationKitManager.getInstance().registerNotificationBarListener((NotificationConfig) config, new NotificationListener() {
                    @Override
                    public JSONObject onReceiveData() {
                        LogUtil.i("NotificationProgress", "onReceiveData");
                        return pgObject;
                    }

                    @Override
                    public void onSendData(JSONObject jsonObject) {
                        LogUtil.i("NotificationProgress", "onSendData: " + jsonObject);
                    }
                });

                // code 0 is set only once, at registration. Later updates keep it and change only
                // bytes and size; for example, update(512, 2048) leaves {code:0, bytes:512,
                // size:2048}.
                pgObject.putOpt("code", 0);
            }
            pgObject.putOpt("bytes", bytes);
            pgObject.putOpt("size", size);
        } catch (Throwable t) {
            LogUtil.i("NotificationProgress", "update: " + t);
        }
    }

    public void finish(boolean complete) {
        // code: 0: 开始或进行中; 1: 已完成; 2: 失败或取消。
        // bytes 当前已下载多少
        // size 文件总长度
        try {
            if (config != null) {
                // config stays non-null after unregistering, so a later update() only edits
                // pgObject and does not register again. finish() before any update() does nothing.
                pgObject.putOpt("code", complete ? 1 : 2);
                NotificationKitManager.getInstance().unregisterNotificationBarListener((NotificationConfig) config);
            }
        } catch (Throwable t) {
            LogUtil.i("NotificationProgress", "finish: " + t);
        }
    }

}
