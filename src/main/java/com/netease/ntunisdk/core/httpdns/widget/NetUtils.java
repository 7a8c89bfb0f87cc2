/*
 * Small network helpers: Base64-then-URL encoding of a string, host extraction and lowercasing,
 * and a shared connectivity watcher. Listeners are added and removed by the register and
 * unregister methods, which post their work to the main thread, so the single
 * NetworkChangedReceiver's listener set is only touched there. The receiver is registered with the
 * Context when the first listener arrives and unregistered when the last one leaves. On each
 * connectivity broadcast it waits one second, re-reads the network type from DeviceInfoCache and
 * notifies listeners only if that type differs from the last stored one.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.core.security.Base64;
import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class NetUtils {

    /**
     * Returns null for null input; otherwise the Base64 text has its newlines stripped and is then
     * percent-encoded so it can sit in a query string.
     */
    public static String base64Encode(String str) {

        if (str == null) {
            return null;
        }

        try {
            // getBytes() uses the platform default charset, so non-ASCII input encodes according
            // to the device's setting.
            String source = Base64.encodeToString(str.getBytes(), 8).replace("\n", "");
            return URLEncoder.encode(source, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Fallback taken only if the UTF-8 encode call throws; it repeats the Base64 step and
            // uses the single-argument URLEncoder.encode.
            String source = Base64.encodeToString(str.getBytes(), 8).replace("\n", "");
            return URLEncoder.encode(source);
        }

    }

    public static String getHost(String url) {
        try {
            URL url1 = new URL(url);
            return url1.getHost();
        } catch (MalformedURLException e) {
            Logging.logStacktrace(e);

        } catch (Exception e) {
            Logging.logStacktrace(e);
        }
        return "";
    }

    /**
     * Callbacks run on the main thread, from the receiver's delayed task.
     */
    public interface OnNetworkStatusChangedListener {
        void onConnected(int networkType);

        void onDisconnected();
    }

    /**
     * A null listener is ignored. Adding the same listener twice has no effect, because the set is
     * a HashSet.
     */
    public static void registerNetworkStatusChangedListener(final Context context,
                                                            final OnNetworkStatusChangedListener listener) {
        final NetworkChangedReceiver receiver;
        try {
            receiver = NetworkChangedReceiver.getInstance();
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The empty check is taken before the add, so only the add that takes the
                        // set from empty to one registers the receiver; later listeners share that
                        // registration.
                        boolean needRegister = receiver.listeners.size() == 0;
                        receiver.listeners.add(listener);
                        if (needRegister && receiver.listeners.size() == 1) {
                            // Seeds the stored type before registering, so a broadcast that
                            // arrives right after registration is compared against the current
                            // state and listeners hear only a real change.
                            receiver.networkType = DeviceInfoCache.getNetworkTypeInt();
                            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                            context.registerReceiver(NetworkChangedReceiver.getInstance(), intentFilter);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Only covers obtaining the receiver and posting; anything thrown inside the posted
            // task surfaces later on the main thread.
            Logging.logStacktrace(e);
        }

    }

    /**
     * The Context given here must be one that can unregister the receiver registered with the
     * first listener's Context, because Android rejects unregistering an unknown receiver.
     */
    public static void unregisterNetworkStatusChangedListener(final Context context, final OnNetworkStatusChangedListener listener) {
        final NetworkChangedReceiver receiver;
        try {
            receiver = NetworkChangedReceiver.getInstance();
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Unregisters only when the set had exactly one entry and the removal
                        // emptied it; removing a listener that was never added leaves the
                        // registration in place.
                        boolean needUnregister = receiver.listeners.size() == 1;
                        receiver.listeners.remove(listener);
                        if (needUnregister && receiver.listeners.size() == 0) {
                            context.unregisterReceiver(NetworkChangedReceiver.getInstance());
                        }
                    }
                });

            }
        } catch (Throwable e) {
            Logging.logStacktrace(e);
        }

    }

    /**
     * Process-wide singleton holding the listener set and the last network type seen, both read
     * and written only on the main thread.
     */
    public static final class NetworkChangedReceiver extends BroadcastReceiver {

        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialisation makes that creation happen once.
         */
        static final class InstanceHolder {
            private static final NetworkChangedReceiver instance = new NetworkChangedReceiver();
        }

        static NetworkChangedReceiver getInstance() {
            return InstanceHolder.instance;
        }

        Set<OnNetworkStatusChangedListener> listeners = new HashSet<>();
        /**
         * Keeps its last value after the receiver is unregistered; the next first registration
         * reseeds it.
         */
        int networkType;

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The one-second delay lets the connection settle, so a flap that ends on the same
                // type within that second produces no callback.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public final void run() {
                                int netWorkState = DeviceInfoCache.getNetworkTypeInt();
                                if (networkType == netWorkState) {
                                    return;
                                }
                                networkType = netWorkState;
                                // For example, with 1 stored and -1 read, the stored value becomes
                                // -1 and every listener gets onDisconnected; a later read of 1
                                // then sends onConnected(1). An unregister posted from a callback
                                // runs after this loop, so the loop is not disturbed.
                                if (netWorkState == -1) {
                                    for (OnNetworkStatusChangedListener listener : listeners) {
                                        listener.onDisconnected();
                                    }
                                } else {
                                    for (OnNetworkStatusChangedListener listener : listeners) {
                                        listener.onConnected(netWorkState);
                                    }
                                }
                            }
                        }, 1000);
            }
        }
    }

    /**
     * Null or empty input is returned unchanged. Locale.ENGLISH keeps the result independent of
     * the device language.
     */
    public static String toLowerCase(String host) {
        if (TextUtils.isEmpty(host)) {
            return host;
        }
        return host.toLowerCase(Locale.ENGLISH);
    }
}
