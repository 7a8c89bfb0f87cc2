/*
 * Wraps an API instance of type T that has a name, is set up from JSON options and a context, and
 * runs named methods that report through ApiCallback.
 */
package com.netease.mpay.oversea.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public interface ApiWrapper<T> {
    String apiName();
    T getApiInstance();
    boolean isReady();
    void init(JSONObject options);
    void attachContext(Context context);
    void exec(String method,ApiCallback callback);
    void exec(Activity activity,String method,JSONObject options,ApiCallback callback);
}
