/*
 * Base for channel code run from the Application: subclasses override the attach, create and
 * configuration-change handlers, which are empty by default, and must name their channel. myCtx
 * holds the context given at construction.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application 生命周期的渠道插件
 */
public abstract class SdkApplication {
    protected Context myCtx;

    public SdkApplication(Context context) {
        myCtx = context;
    }

    public void handleOnApplicationAttachBaseContext(Context context, Application application) {
    }

    public void handleOnApplicationOnCreate(Context context, Application application) {
    }

    public void handleOnApplicationConfigurationChanged(Context context, Application application, Configuration newConfig) {
    }

    public abstract String getChannel();
}
