/*
 * Sends custom events to Firebase Analytics; the instance is taken in init and taken again on
 * first use if init failed. Any error, including a failed lookup, is caught and printed rather
 * than thrown.
 */
package com.netease.advertSdk;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.advertSdk.base.JsonUtils;

public class SdkFirebase {
    private static final String TAG = "AdvertFirebase";
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static Context ctx;
    public static void init(Context ctx){
        SdkFirebase.ctx = ctx;
        try{
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public static void handleCustomEvent(String eventName, String eventValue){
        Log.d(TAG, "handleCustomEvent");
        try{
            // If init threw, a later call tries again with the saved context, which is null if
            // init never ran.
            if (mFirebaseAnalytics == null){
                Log.e(TAG, "mFirebaseAnalytics is null, reinit");
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
            }
            // Values that are not JSON are dropped rather than sent as an event without
            // parameters.
            if (!JsonUtils.isJson(eventValue)){
                Log.e(TAG, "params is not jsonStr");
                return;
            }
            mFirebaseAnalytics.logEvent(eventName, JsonUtils.jsonStringToBundle(eventValue));
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
