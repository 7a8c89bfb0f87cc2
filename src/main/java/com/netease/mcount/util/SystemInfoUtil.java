/*
 * Reads operating system, display, locale, network, carrier, root and app package details for
 * reporting, mostly as strings. Each getter works independently, and most catch their own failures
 * and return a sentinel such as an empty string, 0 or "-1" instead of throwing. Three static
 * fields cache the app version, app update time and carrier name after the first lookup. These are
 * not synchronized, so concurrent first calls may each query the system. getStatusCode is the one
 * method that depends on DeviceUtil, using its module-provided network state.
 */
package com.netease.mcount.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class SystemInfoUtil {
    private static String appVersion;
    private static long appUpdateTime;
    private static String carrierName;

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getResolution(Context context) {
        String resolution = "";
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Example: a 1080 by 1920 display gives "1080x1920"; any failure, including a null
            // WindowManager, returns the empty string.
            resolution = dm.widthPixels + "x" + dm.heightPixels;
        } catch (Throwable t) {
            CommonUtil.log("Device resolution cannot be determined");
        }
        return resolution;
    }

    public static float getDensity(Context context) {
        // Unlike getResolution this has no catch, so exceptions reach the caller.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBlankValue(Context context) {
        return "";
    }

    public static long getAppUpdateTime(Context context) {
        // Only a positive value counts as cached; on failure 0 is returned and not stored, so the
        // next call retries.
        if (appUpdateTime > 0) {
            return appUpdateTime;
        }

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appUpdateTime = pi.lastUpdateTime;
        } catch (Exception e) {
            CommonUtil.logException(e);
            return 0L;
        }
        return appUpdateTime;
    }

    public static String getLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24+ the first entry of the user's locale list is used; earlier versions use
            // the JVM default.
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Example: English in the US gives "en-US"; a locale without a country gives "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getVpnStatus(Context context) {
        // "-1" means unknown, either no permission or an error; "1" and "0" report whether a VPN
        // is active.
        if(CommonUtil.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) { // has permission
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false;
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    // API 23+: check whether the active network has the VPN transport
                    Network activeNetwork = mgr.getActiveNetwork();
                    NetworkCapabilities caps = mgr.getNetworkCapabilities(activeNetwork);
                    connected = null!=caps && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                } else {
                    // If no VPN network info is returned, this call throws a NullPointerException,
                    // which is caught and reported as "-1".
                    connected = mgr.getNetworkInfo(ConnectivityManager.TYPE_VPN).isConnectedOrConnecting();
                }
            }catch (Exception e){
                CommonUtil.log("VPN status unknown");
                return "-1";
            }
            return connected?"1":"0";
        }
        return "-1";
    }

    public static String getDefaultLocale() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * 获取应用版本号
     */
    public static String getAppVersion(Context context){
        // A failed lookup caches the empty string too, so later calls return it without retrying,
        // unlike getAppUpdateTime.
        if(appVersion != null){
            return appVersion;
        }
        String ver = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = String.valueOf(info.versionCode);
        }catch (Exception e){
            // return a blank version
            CommonUtil.log("No app version code found");
        }
        appVersion = ver;
        return appVersion;
    }

    public static float getFontScale(){
        try {
            Configuration config = new Configuration();
            // Reaches the current configuration through a framework class found by reflection; any
            // failure is logged and 0 is returned.
            Class mAmn = Class.forName("android.app.ActivityManagerNative");
            Method getDefault = mAmn.getMethod("getDefault");
            Object amn = getDefault.invoke(mAmn);
            Method getConfiguration = amn.getClass().getMethod("getConfiguration");
            Configuration curCon = (Configuration) getConfiguration.invoke(amn);
            config.updateFrom(curCon);
            return config.fontScale;
        }catch (Exception e){
            CommonUtil.logException(e);
        }
        return 0;
    }

    public static String getCarrierName(Context context) {
        if (carrierName != null) {
            return carrierName;
        }
        String carrier = null;
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Devices reporting no phone type cache the empty string; CDMA devices read the SIM
            // operator, and all others read the registered network operator.
            if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                int type = tm.getPhoneType();
                if (type == TelephonyManager.PHONE_TYPE_CDMA) {
                    carrier = tm.getSimOperator();
                } else {
                    carrier = tm.getNetworkOperator();
                }
            } else {
                carrier = "";
            }
        } catch (Exception e) {
            CommonUtil.logException(e);
        }
        // A null left by an exception, or an empty operator, becomes "" and is cached like a real
        // value, so the lookup is never retried.
        if (TextUtils.isEmpty(carrier)){
            CommonUtil.log("No carrier found");
            carrier = "";
        }
        SystemInfoUtil.carrierName = carrier;
        return carrierName;
    }

    /**
     * 获取当前网络状态码
     * 无网络信息或未连接时返回 10001
     */
    public static String getStatusCode(Context context) {

        DeviceUtil.NetworkState netInfo = DeviceUtil.getNetworkInfo();
        if (netInfo == null) {
            return "10001";
        }
        // Order matters: a null state returns 10001 even on Wi-Fi, and Wi-Fi is checked before the
        // connected flag, so connected Wi-Fi returns 10000 whatever the module reports.
        if (CommonUtil.isWifiConnected(context)) {
            return "10000";
        } else if (!netInfo.connected) {
            return "10001";
        } else {
            // Otherwise the mobile subtype is returned as text, e.g. subtype 13 gives "13".
            return String.valueOf(netInfo.subtype);
        }
    }

    /**
     * 判断设备是否被Root
     */
    public static boolean isRooted(){
        try {
            File f = new File("/system/bin/su");
            // Each su binary counts only if it exists and passes isSetuid; the two paths are tried
            // in order and the first match returns.
            if (f.exists() && isSetuid("/system/bin/su")) {
                return true;
            }
            f = new File("/system/xbin/su");
            if (f.exists() && isSetuid("/system/xbin/su")) {
                return true;
            }
        }catch (Exception e){
            CommonUtil.logException(e);
        }
        return false;
    }

    private static boolean isSetuid(String path) {
        Process p = null;
        try {
            // Get info about the file at the specified path
            p = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader in;
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            // Only the first output line is read; for "-rwsr-xr-x" the character at index 3 is the
            // owner execute slot, here 's'. A plain 'x' also returns true, so any owner-executable
            // file qualifies.
            String errtxt = in.readLine();
            if(errtxt != null && errtxt.length() >= 4) {
                char c = errtxt.charAt(3);
                if (c == 's' || c == 'x') {
                    return true;
                }
            }
        }catch(IOException e){
            CommonUtil.logException(e);
        }finally {
            if(p != null){
                // Destroying the process in finally releases it whether or not the read succeeded.
                p.destroy();
            }
        }
        return false;
    }

    public static String getUserAgent(Context context){
        String ua = "";
        try {
            // Below API 17 WebSettings offers no default user agent, so the empty string is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ua = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {
            CommonUtil.logException(e);
        }
        return ua;
    }
}
