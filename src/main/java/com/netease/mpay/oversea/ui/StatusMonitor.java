/*
 * Watches the system's default network through a ConnectivityManager callback and reports each
 * gain or loss to a Listener on the activity's UI thread. create registers the callback and stop
 * unregisters it, and failures of either are swallowed. A monitor whose manager is null does
 * nothing in either call.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/** Reports when the network comes back (or goes) while a web page is shown. */
public class StatusMonitor {

    public interface Listener {
        void onStatusChanged(boolean available);
    }

    /**
     * Null when the activity has no connectivity service; create and stop both check for that.
     */
    private final ConnectivityManager manager;
    private final ConnectivityManager.NetworkCallback networkCallback;

    private StatusMonitor(final Activity activity, final Listener listener) {
        manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // onAvailable and onLost arrive on a system thread; both go through notify, so the
        // listener is always called on the UI thread.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notify(true);
            }

            @Override
            public void onLost(Network network) {
                notify(false);
            }

            private void notify(final boolean available) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStatusChanged(available);
                    }
                });
            }
        };
    }

    /**
     * The only way to get a monitor, since the constructor is private; the monitor is returned
     * even when registration failed, and it then never calls its listener.
     */
    public static StatusMonitor create(Activity activity, Listener listener) {
        StatusMonitor monitor = new StatusMonitor(activity, listener);
        if (monitor.manager != null) {
            try {
                monitor.manager.registerDefaultNetworkCallback(monitor.networkCallback);
            } catch (RuntimeException e) {
                // no permission to watch the network: nothing is reported
            }
        }
        return monitor;
    }

    /**
     * Unregistering a callback that was never registered throws a RuntimeException, which is
     * swallowed, so stop is quiet after a failed create or a second stop.
     */
    public void stop() {
        if (manager != null) {
            try {
                manager.unregisterNetworkCallback(networkCallback);
            } catch (RuntimeException ignored) {
            }
        }
    }
}
