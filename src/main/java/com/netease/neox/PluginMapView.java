/*
 * A map plugin that keeps a list of map-view containers, passes activity pause/resume and touch
 * events to each of them, and obtains a one-shot device location for native code. Every access to
 * the container list is made while locked on the plugin. onCreate stores the activity, and create
 * and both location requests use it, so onCreate must run first. A location request tries GPS and
 * falls back to the network provider. Each request path ends in one nativeOnRequestCoordDone call:
 * WGS84 values on success, or COORD_UNKNOWN with zeros on failure.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

// 地图插件

public class PluginMapView extends PluginBase{

    public PluginMapView() {
    }

    @Override
    public String getName() {
        // The key under which this plugin is identified.
        return "mapview";
    }

    // -------coordinate type--------------------
    public static final int COORD_UNKNOWN  = 0;
    /**
     * Coordinate-system codes sent as coordType to nativeOnRequestCoordDone; the shown code sends
     * only COORD_WGS84 on a fix and COORD_UNKNOWN on failure.
     */
    public static final int COORD_WGS84    = 1;
    public static final int COORD_GCJ02    = 2;
    public static final int COORD_BD09LL   = 3;

    // ---------------------------------------
    // 生命周期

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The activity is the context for every container built later and for the location service
        // lookup.
        m_context = activity;
        m_bundle  = savedInstanceState;
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
        // Locking on the plugin stops create or destroy from changing the list during iteration.
        synchronized (this) {
            for (NXMapViewContainer container : m_containers) {
                container.onPause();
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        synchronized (this) {
            for (NXMapViewContainer container : m_containers) {
                container.onResume();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        // not prepared
    }

    @Override
    public void onBackPressed(Activity activity) {
        // not prepared
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // not prepared
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // not prepared
    }

    @Override
    public void onNewIntent(Activity activity, Intent data) {
        // not prepared
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // not prepared
    }

    @Override
    public void onRestart(Activity activity) {
        // not prepared
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // not prepared
    }

    // --------------------------------------

    public NXMapViewContainer create(int ccid) {
        synchronized (this) {
            if (!m_is_key_set) {
                m_is_key_set = true;
            }
            // Each container gets the stored activity and the caller's ccid. It stays in the list,
            // and so keeps receiving lifecycle and touch events, until destroy is called.
            NXMapViewContainer container = new NXMapViewContainer(m_context, ccid);
            m_containers.add(container);
            return container;
        }
    }

    public void destroy(NXMapViewContainer container) {
        synchronized (this) {
            // A null argument is ignored. Otherwise the container is torn down and then dropped
            // from the list, so it gets no further events.
            if (container != null) {
                container.destroy();
                m_containers.remove(container);
            }
        }
    }

    // ---------------------------------------
    // 触摸控制

    // 对所有地图对象执行同步的地图操作
    public void onMotionEvent(long eventTime, long downTime, int action,
            int pointerCount, int[] pointerids, float[] pointerCoords,
            int metaState, int buttonState, float xPrecision, float yPrecision,
            int deviceId, int edgeFlags, int source, int flags)
    {
        // The same event is replayed on every container, so all maps react to one gesture
        // together.
        synchronized (this) {
            for (NXMapViewContainer container : m_containers) {
                container.onMotionEvent(downTime, eventTime, action,
                                        pointerCount, pointerids, pointerCoords,
                                        metaState, buttonState, xPrecision, yPrecision,
                                        deviceId, edgeFlags, source, flags);
            }
        }
    }

    /** 请求当前设备网络位置信息 */
    private void requestCoarseCoord() {
        // 如果GPS并不能提供精确的地图信息，则利用网络位置信息代替。
        try {
            LocationManager lm = (LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE);
            final MyLocationChangedListener myListener = new MyLocationChangedListener();
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Asks for a single fix, delivered on the main thread, where the listener reports
                // it to native code.
                lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, myListener, Looper.getMainLooper());
                Handler mHandler = new Handler(Looper.getMainLooper()); // 返回UIThread对应的Handler
                // If no fix has arrived after 3000 ms, the request is cancelled and failure is
                // reported, so native code still gets an answer. This runnable and the listener
                // both run on the main looper, so they cannot interleave.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!myListener.isLocationChanged()) {
                            lm.removeUpdates(myListener);
                            nativeOnRequestCoordDone(false, COORD_UNKNOWN, 0, 0, 0);
                        }
                    }
                }, 3000);
            }else {
                // When network location is off, failure is reported at once.
                nativeOnRequestCoordDone(false, COORD_UNKNOWN, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the location service ends the request as a failure.
            nativeOnRequestCoordDone(false, COORD_UNKNOWN, 0, 0, 0);
        }
    }

    public void requestCoord() {
        // GPS只能提供高精度的Location信息
        try {
            // Outcomes: a GPS fix reports WGS84 success. If GPS is off, or no fix arrives within
            // 5000 ms, the request falls to requestCoarseCoord, which has its own 3000 ms limit.
            // So about 8 seconds can pass before failure is reported.
            LocationManager lm = (LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE);
            final MyLocationChangedListener myListener = new MyLocationChangedListener();
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, myListener, Looper.getMainLooper());
                Handler mHandler = new Handler(Looper.getMainLooper()); // 返回UIThread对应的Handler
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The GPS listener is removed before the network request starts, so a late
                        // GPS fix cannot report a second result.
                        if (!myListener.isLocationChanged()) {
                            lm.removeUpdates(myListener);
                            // hack: 等待gps不到有效数据，回到了一次网络坐标的请求
                            requestCoarseCoord();
                        }
                    }
                }, 5000);
            }else {
                requestCoarseCoord();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only failures while setting up the GPS request land here. Errors in the network
            // fallback are caught inside requestCoarseCoord.
            nativeOnRequestCoordDone(false, COORD_UNKNOWN, 0, 0, 0);
        }
    }

    // ----------------------------------------
    // JNI部分

    /**
     * 请求当前坐标完成回调
     */
    public static native void nativeOnRequestCoordDone(boolean suc, int coordType, double latitude, double longitude, double altitude);

    // ----------------------------------------
    // GPS定位相关
    class MyLocationChangedListener implements LocationListener {

        public boolean isLocationChanged() {
            // Checked by the timeout runnable to tell whether the fix arrived in time.
            return m_location_changed;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Set before reporting, so a timeout that runs afterwards leaves the result alone.
            m_location_changed = true;
            nativeOnRequestCoordDone(true, COORD_WGS84, location.getLatitude(), location.getLongitude(), location.getAltitude());
        }

        private boolean m_location_changed = false;

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    // -----------------------------------------
    private Activity m_context = null;
    private Bundle m_bundle = null;

    /**
     * Only read or changed while locked on the plugin.
     */
    private ArrayList<NXMapViewContainer> m_containers = new ArrayList<NXMapViewContainer>();

    private boolean m_is_key_set = false;
}
