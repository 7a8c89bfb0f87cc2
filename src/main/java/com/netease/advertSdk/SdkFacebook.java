/*
 * Forwards app events to the Facebook App Events logger through static methods that share one
 * logger. init must run before logEvent or the handle methods, because those use s_logger without
 * checking it for null; only onResume and onPause guard against a missing logger. logEvent takes
 * the event value either from a JSON payload or from a plain number string. onResume records an
 * app activation and onPause flushes queued events.
 */
package com.netease.advertSdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.advertSdk.base.JsonUtils;

public class SdkFacebook {
    private static final String TAG = "AdvertFacebook";
    /**
     * Created once in init and shared by every static method.
     */
    private static AppEventsLogger s_logger;
    private static Context s_ctx;

    public static void init(Context ctx){
        Log.d(TAG, "init");
        SdkFacebook.s_ctx = ctx;
        String isDebug = AdvertMgr.getInst().getPropStr("DEBUG_MODE");
        Log.d(TAG, "isDebug=" + isDebug);

        // Only the exact string "1" enables SDK debug logging; a missing DEBUG_MODE leaves it off.
        if ("1".equals(isDebug)){
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        s_logger = AppEventsLogger.newLogger(s_ctx);
    }

    public static void logEvent(String event_name, String jsonStr, Bundle bundle){
        Log.d(TAG, "logEvent");
        Log.d(TAG, "eventName:" + event_name);
        Log.d(TAG, "eventValue:" + jsonStr);
        if (null != bundle){
            Log.d(TAG, "bundle:" + bundle.toString());
        }
        // The JSON path is taken only when no bundle is given; with a bundle, jsonStr is treated
        // as a plain number instead.
        if (null == bundle && JsonUtils.isJson(jsonStr)){
            Bundle fb_bundle = JsonUtils.jsonStringToBundle(jsonStr);

            // FB_VALUE2SUM carries the value to sum. For '{"FB_VALUE2SUM":"9.99","lv":"3"}' the
            // value is 9.99 and only lv is sent as a parameter, because the key is removed first.
            Double fb_values2sum = 0.0;
            if (fb_bundle.containsKey("FB_VALUE2SUM")){
                fb_values2sum = Double.valueOf(fb_bundle.getString("FB_VALUE2SUM"));
            }
            fb_bundle = delValue2Sum(fb_bundle);
            s_logger.logEvent(event_name, fb_values2sum, fb_bundle);
        } else {
            // For example, "12.5" gives 12.5, while "abc" or null falls back to 0.0, so a bad
            // value never stops the event from being logged.
            Double eventValue = 0.0;
            try{
                eventValue = Double.parseDouble(jsonStr);
            } catch (NumberFormatException e){
                eventValue = 0.0;
            }
            s_logger.logEvent(event_name, eventValue, bundle);
        }
    }

    private static Bundle delValue2Sum(Bundle bundle){
        if (bundle.containsKey("FB_VALUE2SUM")){
            bundle.remove("FB_VALUE2SUM");
        }
        return bundle;
    }

    public static void handleLevel(String level){
        Log.d(TAG, "handleLevel:" + level);
        Bundle params = new Bundle();
        params.putString("fb_level", level);
        // Level events carry no sum value, only the fb_level parameter.
        s_logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, 0, params);
    }

    public static void handleActivate(){
        Log.d(TAG, "handleActivate");
        s_logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP,0,null);
    }

    public static void handleRegistration(Bundle bundle){
        Log.d(TAG, "handleRegistration");
        s_logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, 0, bundle);
    }

    public static void handlePurchase(Double totalAmount, Bundle bundle){
        Log.d(TAG, "handlePurchase");
        s_logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, totalAmount, bundle);
    }

    public static void onResume(){
        Log.d(TAG, "onResume");
        if(s_logger != null){
            // An app activation is logged on each resume, but only once init has created the
            // logger.
            s_logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, 0, null);
        }
    }
    public static void onPause(){
        Log.d(TAG, "onPause");
        if(s_logger != null){
            // Pushes queued events out while the app goes to the background.
            s_logger.flush();
        }
    }
}
