/*
 * Watches device orientation through one shared OrientationEventListener and notifies every
 * registered listener when the display rotation changes. setOrientationListener stores one
 * listener per activity, keyed by the activity's hash code, and creates the sensor listener only
 * on the first call. enable must then be called before callbacks start. Each sensor callback reads
 * the default display's rotation and notifies only when it differs from the last value seen, and
 * destroy disables and discards the sensor listener and removes that activity's entry.
 */
package com.netease.ntunisdk.core.device;

import android.app.Activity;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OrientationProbe {

    private static OrientationProbe instance = null;

    private Map<String, OnOrientationListener> listeners = new ConcurrentHashMap<>();
    private OrientationEventListener orientationEventListener;
    private WindowManager windowManager;
    /**
     * Last reported rotation, starting at 0, so the first callback notifies only if the display is
     * not at rotation 0; for example, rotation 1 differs from 0 and listeners receive 1.
     */
    private int rotation;


    private OrientationProbe() {
        //prevent instance creation
    }

    /**
     * 此方法用于获取OrientationProbe.
     * 可在多个线程中安全使用.
     *
     * @return OrientationProbe
     */
    public static OrientationProbe getInstance() {
        if (instance == null) {
            synchronized (OrientationProbe.class) {
                if (instance == null) {
                    instance = new OrientationProbe();
                }
            }
        }
        return instance;
    }

    /**
     * Other activities' listeners stay in the map but get no callbacks until
     * setOrientationListener builds a new sensor listener.
     */
    public final void destroy(Activity activity) {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        orientationEventListener = null;
        windowManager = null;
        if (activity == null) {
            return;
        }
        listeners.remove(String.valueOf(activity.hashCode()));
    }

    public final void disable() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    public final void enable() {
        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }
    }

    /**
     * 注册 Activity 的转屏旋转监听
     */
    public final synchronized void setOrientationListener(Activity activity, OnOrientationListener listener) {
        if (activity == null || listener == null || activity.isFinishing()) {
            return;
        }

        // The same activity registering again replaces its listener, and windowManager is taken
        // from the latest activity.
        listeners.put(String.valueOf(activity.hashCode()), listener);
        windowManager = activity.getWindowManager();

        // Only the first call builds the sensor listener, which stays disabled until enable() is
        // called.
        if (orientationEventListener != null) {
            return;
        }
        orientationEventListener = new OrientationEventListener(activity) {
            @Override
            public final void onOrientationChanged(int orientation) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported for example when
                // the device lies flat.
                if (orientation == -1) {
                    return;
                }
                // The anonymous listener keeps the activity from the call that created it; if
                // windowManager was cleared, it is fetched from that activity again, or the probe
                // is torn down.
                if (windowManager == null) {
                    if (activity.isFinishing()) {
                        OrientationProbe.instance.destroy(activity);
                        return;
                    }
                    windowManager = activity.getWindowManager();
                    if (windowManager == null) {
                        OrientationProbe.instance.destroy(activity);
                        return;
                    }
                }
                if (windowManager.getDefaultDisplay() == null) {
                    return;
                }
                int newRotation = windowManager.getDefaultDisplay().getRotation();
                if (rotation != newRotation) {
                    rotation = newRotation;
                    LoggingCore.d("onOrientationChanged:" + rotation);
                    for (Map.Entry<String, OnOrientationListener> entry : listeners.entrySet()) {
                        entry.getValue().onOrientationChanged(rotation);
                    }
                }
            }
        };
    }
}
