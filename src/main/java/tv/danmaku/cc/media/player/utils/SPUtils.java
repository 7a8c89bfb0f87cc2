/*
 * Wraps one process-wide SharedPreferences file as string and int switches. Init must run first;
 * until then setters do nothing and getters return fallbacks instead of failing. Each access
 * catches Throwable and prints it, so callers never see storage exceptions.
 */
package tv.danmaku.cc.media.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static final String SWITCHER_SHARED_PREFERENCE_FILE_NAME = "com.netease.cclive.sp";

    private static SharedPreferences sp = null;

    /**
     * Only the first Init binds the file; later calls, even with another Context, keep the
     * existing instance.
     */
    public static void Init(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(SWITCHER_SHARED_PREFERENCE_FILE_NAME, 4);
        }
    }

    public static void setSwicherString(String key, String value) {
        if(null == sp) {
            return;
        }
        try{
            // apply queues the disk write asynchronously, but reads in this process see the new
            // value at once.
            sp.edit().putString(key, value).apply();
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    public static void setSwitcherInt(String key, int value) {
        if(null == sp) {
            return;
        }

        try{
            sp.edit().putInt(key, value).apply();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public static int getSwitcherValueInt(String key) {
        if(null == sp) {
            return 0;
        }
        try{
            return sp.getInt(key, 0);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return 0;
    }

    public static int getSwitcherValueInt(String key, int defValue) {
        if(null == sp) {
            return 0;
        }

        try{
            return sp.getInt(key, defValue);
        }catch (Throwable e){
            e.printStackTrace();
        }

        return defValue;
    }

    /**
     * Uses "" as the default, so an absent key and an unset sp both read as empty, never null.
     */
    public static String getSwitcherValueString(String key) {
        if(null == sp) {
            return "";
        }
        try{
            return sp.getString(key, "");
        }catch (Throwable e){
            e.printStackTrace();
        }

        return "";
    }

    public static String getSwitcherValueString(String key, String defValue) {
        if(null == sp) {
            return defValue;
        }

        try{
            return sp.getString(key, defValue);
        }catch (Throwable e){
            e.printStackTrace();
        }

        return defValue;
    }

    /**
     * Package-private key under which SNUtils keeps its copy of the serial.
     */
    static final String SP_KEY_SN = "key_sn";
}
