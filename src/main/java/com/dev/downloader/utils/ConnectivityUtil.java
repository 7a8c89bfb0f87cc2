/*
 * Answers whether the device has a usable network, whether that network counts as Wi-Fi-like, and
 * whether an HTTP proxy or VPN interface is present. init must run first: it stores the
 * ConnectivityManager and, on API 21 and later, registers a callback that keeps the cached
 * NetworkCapabilities and NetworkInfo in step with network events. Before init, the Android-based
 * checks see a null manager and report no network. The public checks pick one of two paths by
 * BaseModel.isOversea(). Oversea models read Android's capability and legacy network info
 * directly, while the others first consult the JSON network report from UniBaseUtil and then fall
 * back to the Android path.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.SimpleReachRecord;
import com.dev.downloader.plugin.XyVodPlugin;
import com.dev.downloader.thread.Worker;

import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONObject;

public class ConnectivityUtil {

    private static final String TAG = ConnectivityUtil.class.getSimpleName();

    private static ConnectivityManager manager = null;
    /**
     * Capabilities of the network last reported by onAvailable, cleared by onLost; a null value
     * makes isNetworkAvailable query the active network instead.
     */
    private static NetworkCapabilities cachedCapabilities = null;
    private static NetworkInfo cachedNetworkInfoLegacy = null;//兜底，走传统网络信息获取


    /**
     * Only the first call, while manager is still null, does anything, so later calls with other
     * contexts are ignored and the callback is registered at most once.
     */
    public static void init(Context context) {
        if (null == manager) {
            manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // onAvailable can fire for more than one network, and the caches hold
                    // whichever one was reported last.
                    manager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            LogUtil.i(TAG, "network onAvailable: " + network + ", " + manager.isActiveNetworkMetered());
                            // Capabilities come from the network passed in, but the legacy info
                            // comes from the active network, so the two caches can describe
                            // different networks.
                            cachedCapabilities = manager.getNetworkCapabilities(network);
                            cachedNetworkInfoLegacy = manager.getActiveNetworkInfo();
                            NetworkTimeoutRetryUtil.getInstance().delayNetworkCheck(manager);
                            XyVodPlugin.getInstance().onNetChanged();
                        }

                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            LogUtil.i(TAG, "network onLost: " + network);
                            // Clearing both caches makes the next check ask the manager afresh
                            // instead of reusing data from the lost network.
                            cachedCapabilities = null;
                            cachedNetworkInfoLegacy = null;
                            SimpleReachRecord.clearRecords();
                        }

                        @Override
                        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                            super.onLinkPropertiesChanged(network, linkProperties);
                            LogUtil.i(TAG, "network onLinkPropertiesChanged: " + network);
                            // Only forwards a message to the Worker client; the caches are left as
                            // they are.
                            Worker.getClientInstance().sendEmptyMessage(-206);
                        }
                    });
                } catch (Throwable e) {
                    // A registration failure is only logged; the checks still work through direct
                    // manager queries, but network events never refresh the caches.
                    LogUtil.e(TAG, "registerNetworkCallback: " + e.getMessage());
                    LogUtil.e(TAG, "This is an uncommon but fatal error which means the orbit sdk is not working properly, especially when network status changed.");
                }
            }
        }
    }

    public static boolean isNetworkAvailable(BaseModel base) {
        if (base != null && base.isOversea()) {
            return isNetworkAvailable();
        }
        return isNetworkAvailableFrequently();
    }

    private static boolean isNetworkAvailableLegacy() {
        // The cache is refilled from the manager only when it is empty, so without a registered
        // callback the first value found stays in use.
        if (null == cachedNetworkInfoLegacy && manager != null) {
            cachedNetworkInfoLegacy = manager.getActiveNetworkInfo();
        }
        // Either flag being true counts as available.
        return null != cachedNetworkInfoLegacy && (cachedNetworkInfoLegacy.isAvailable() || cachedNetworkInfoLegacy.isConnected());
    }

    /**
     * 检测网络状态
     *
     * @return 是否有网络连接
     */
    private static boolean isNetworkAvailable() {
        boolean available;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //在 API >= Q 版本上，NetworkInfo.isAvailable() 方法已经废弃
            // Prefers the callback's cached capabilities and only asks for the active network when
            // there is none.
            NetworkCapabilities nc = cachedCapabilities;
            if (nc == null && manager != null) {
                Network network = manager.getActiveNetwork();
                if (network != null) {
                    nc = manager.getNetworkCapabilities(network);
                }
            }
            if (null == nc) {
                // 回退到传统网络信息获取
                available = isNetworkAvailableLegacy();
            } else {
                // Any of cellular, Wi-Fi, Ethernet or VPN transport, or a validated network,
                // counts as available. When none matches, the legacy check gets a second chance,
                // so a network with some other transport can still pass if NetworkInfo says so.
                available = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                if (!available) {
                    // 回退到传统网络信息获取
                    available = isNetworkAvailableLegacy();
                }
            }
        } else {
            // Below Q, only the legacy NetworkInfo is used.
            available = isNetworkAvailableLegacy();
        }
        return available;
    }

    private static boolean isNetworkAvailableFrequently() {
        boolean available;
        try {
            String networkInfoJson = UniBaseUtil.getNetworkInfoJson();
            // If the report is null, trim throws, and the catch below falls back to
            // isNetworkAvailable.
            networkInfoJson = networkInfoJson.trim();

            if (!TextUtils.isEmpty(networkInfoJson)) {
                JSONObject json = new JSONObject(networkInfoJson);

                //连接状态与可用性都明确为否时才视为无网络
                if (json.has("isConnected") && !json.optBoolean("isConnected") &&
                        json.has("isAvailable") && !json.optBoolean("isAvailable")) {
                    available = false;
                } else {
                    // Any other content, including a report that lacks either key, defers to the
                    // Android check, so the JSON can only veto availability and never confirm it.
                    available = isNetworkAvailable();
                }
            } else {
                // An empty report is taken as online without asking Android.
                available = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isNetworkAvailableFrequently: " + e);
            // Malformed JSON also ends up here and is decided by the Android check.
            available = isNetworkAvailable();
        }
        return available;
    }

    public static boolean isWifiAvailable(BaseModel base) {
        if (base != null && base.isOversea()) {
            return isWifiAvailable();
        }
        return isWifiAvailableFrequently();
    }

    /**
     * 检测 wifi 或以太网连接
     *
     * @return 是否有网络连接
     */
    private static boolean isWifiAvailable() {
        // Differs from isWifiAvailableFrequently only in which availability path gates the type
        // check.
        if (!isNetworkAvailable()) {
            return false;
        }
        return checkWifiType();
    }

    private static boolean isWifiAvailableFrequently() {
        if (!isNetworkAvailableFrequently()) {
            return false;
        }
        return checkWifiType();
    }

    private static boolean checkWifiType() {
        String type = UniBaseUtil.getNetworkType();
        // Any type other than "mobile", including null, counts as Wi-Fi-like. A "mobile" type
        // still passes when the active network is unmetered.
        return !TextUtils.equals("mobile", type) || isActiveNetworkNotMetered();
    }

    private static boolean isActiveNetworkNotMetered() {
        // Defaults to false, so with no manager or on an error the network is treated as metered.
        boolean b = false;
        try {
            if (manager != null) {
                b = !manager.isActiveNetworkMetered();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isActiveNetworkNotMetered: " + e);
        }
        return b;
    }

    /**
     * 是否设置了 http 代理
     *
     * @return 是否使用代理
     */
    public static boolean isWifiProxy() {
        String proxyAddress = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        // A missing port becomes -1, which the next line treats as no proxy even when a host is
        // set.
        int proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));

        boolean proxy = !TextUtils.isEmpty(proxyAddress) && proxyPort != -1;
        if (proxy) {
            LogUtil.i(TAG, "current device is in proxy.");
        }
        return proxy;
    }

    public static boolean isVPN() {
        boolean isVpn = false;
        try {
            // Only interface names are compared. Any exception while listing, including a null
            // enumeration, makes the method return false.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                // 遍历所用的网络接口
                NetworkInterface intf = en.nextElement();
                // 是否存在tun0, ppp0
                if (intf.getName().equals("tun0") || intf.getName().equals("ppp0")) {
                    isVpn = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (isVpn) {
            LogUtil.i(TAG, "current device is in VPN.");
        }
        return isVpn;
    }
}
