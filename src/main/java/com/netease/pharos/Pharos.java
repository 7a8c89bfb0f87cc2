/*
 * Java front for the native pharos library: it loads the library, pushes device and network facts
 * into native code as key/value properties, and forwards QoS, netlag, harbor and diagnose requests
 * along with their callbacks. init has to run first: it initialises network status, calls
 * nativeInit, sets fixed properties, then registers a network listener that refreshes the network
 * properties and calls reqQos while QoS is on. Each QoS start and harbor start re-sends the
 * network properties, so native code sees the current interface before the request.
 */
package com.netease.pharos;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.pharos.network.NetworkStatus;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class Pharos {

    private static Pharos sInstance;
    /**
     * True from startQos until stopQos; the network listener in init reads it to decide whether to
     * call reqQos.
     */
    private AtomicBoolean hasQos = new AtomicBoolean(false);

    private Pharos() {
    }

    public static Pharos getInstance() {
        if (sInstance == null) {
            synchronized (Pharos.class) {
                if (sInstance == null) {
                    sInstance = new Pharos();
                }
            }
        }
        return sInstance;
    }

    static {
        // Runs when the class loads, so the native methods are bound before any instance exists;
        // if the library is missing, loading the class fails.
        System.loadLibrary("pharos");
    }

    public native void nativeInit();

    public void init(final Context context, String appChannel) {
        NetworkStatus.getInstance().init();
        // Network status is initialised before setNetworkProperty reads getNetwork, and nativeInit
        // runs before every setProperty call.
        nativeInit();
        setNetworkProperty(context);
        setProperty("country_code", Utils.getCountryCode());
        setProperty("timezone", Utils.getTimeZone());
        setProperty("areazone", Utils.getAreaZone());
        setProperty("udid", Utils.getUnisdkDeviceId());
        setProperty("transid", Utils.getTransId());
        setProperty("os_name", "android");
        setProperty("os_ver", String.valueOf(Build.VERSION.SDK_INT));
        setProperty("mobile_type", Build.MODEL);
        setProperty("app_channel", appChannel);
        setProperty("unisdk_ver", "3.16.2");

        try {
            // The canonical path can throw; the absolute path is the fallback, and if that also
            // fails cache_dir is left unset.
            setProperty("cache_dir", context.getFilesDir().getCanonicalPath());
        } catch (Exception e) {
            try {
                setProperty("cache_dir", context.getFilesDir().getAbsolutePath());
            } catch (Throwable t) {
            }
        }

        Utils.getNetworkInfoJson(new ModulesCallback() {
            @Override
            public void extendFuncCallback(String source, String module, String result) {
                Log.i("Pharos", "result:" + result);
                // Each result delivered here counts as a network change; NetworkStatus is
                // refreshed first so setNetworkProperty reads the new network type.
                NetworkStatus.getInstance().onChanged();
                setNetworkProperty(context);
                // 网络变化要重新请求qos
                if (hasQos.get()) {
                    reqQos();
                }
            }
        });
    }

    private void setNetworkProperty(Context context) {
        // The mobile branch reads index 3, so the array needs at least four entries.
        String[] ipAds = Utils.getLocalIpAddress();
        LogUtil.d("ips", "ips:" + Arrays.toString(ipAds));
        String networkType = NetworkStatus.getInstance().getNetwork();
        setProperty("network", networkType);
        setProperty("is_vpn", NetworkStatus.getInstance().getVPNStatus(context));
        // Wifi takes IPv4 from [0] and IPv6 from [1]; mobile takes IPv6 from [2] and IPv4 from
        // [3]; any other type sets both to empty strings.
        if ("wifi".equalsIgnoreCase(networkType)) {
            setProperty("ip_local_v6", ipAds[1]);
            setProperty("ip_local", ipAds[0]);
        } else if ("mobile".equalsIgnoreCase(networkType)) {
            setProperty("ip_local_v6", ipAds[2]);
            setProperty("ip_local", ipAds[3]);
        } else {
            setProperty("ip_local_v6", "");
            setProperty("ip_local", "");
        }
        setProperty("mcc_code", Utils.getMCC(context));
    }


    public native void setProperty(String key, String value);

    /**
     * 开启qos
     *
     * @param context
     * @param params
     */
    public synchronized void startQos(Context context, String params) {
        // The flag is set before the native start, so from here on a network change re-requests
        // QoS.
        hasQos.set(true);
        setNetworkProperty(context);
        startQos(params);
    }

    public synchronized void startQos(Context context, String params, Callback callback) {
        // The callback is registered before the start call, so it is in place when the native side
        // reports a result.
        setQosCallback(callback);
        startQos(context, params);
    }

    public synchronized void queryQos(String params, Callback callback) {
        setQosCallback(callback);
        queryQos(params);
    }

    public void stopQos(Context context, String params) {
        // The flag is cleared only after the native stop, so a network change before that point
        // can still call reqQos.
        stopQos(params);
        hasQos.set(false);
    }

    // 获取网络质量
    public native void netlag(String params);

    public native void netlags(String params);

    public native void cancelNetlag();

    public native void cancelNetlags(String params);

    /**
     * 开启qos
     *
     * @param params
     */
    public native void startQos(String params);

    /**
     * 查询qos
     *
     * @param params
     */
    public native void queryQos(String params);

    /**
     * Takes no params; the network listener in init calls it to repeat the QoS request.
     */
    public native void reqQos();

    /**
     * 结束qos
     *
     * @param params
     */
    public native void stopQos(String params);

    public native void harbor(String params);

    public native void diagnose(String params);

    /**
     * harbor请求
     *
     * @param context
     * @param params
     * @param callback
     */
    public void startHarbor(Context context, String params, HarborCallback callback) {
        // A null context or empty params only logs an error, and the given callback is not
        // registered.
        if (context == null || TextUtils.isEmpty(params)) {
            Log.e("Pharos", "params error!!!");
            return;
        }
        // The callback and network properties are set before harbor is called.
        setHarborCallback(callback);
        setNetworkProperty(context);
        harbor(params);
    }

    // 获取版本号
    public native String getVersion();

    // 监听网络变化
    public native void onNetWorkChanged(String network);

    public native void setNetWorkChangedCallback(NetworkChangedCallback callback);


    public native void setHarborCallback(HarborCallback callback);

    public native void setNetlagCallback(NetLagCallback callback);

    public native void setNetlagsCallback(Callback callback);

    public native void setQosCallback(Callback callback);

    public native void setCallback(Callback callback);
}
