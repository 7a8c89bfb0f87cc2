/*
 * Application hooks for the host SDK. Attaching the base context and configuration changes report
 * to ExtendStartupRecord, onCreate only logs, and the channel name is fixed to "extend".
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.netease.ntunisdk.base.SdkApplication;

public class ApplicationExtend extends SdkApplication {

    private static final String LOG_TAG = "ApplicationExtend";

    public ApplicationExtend(Context context) {
        super(context);
    }

    /**
     * Unlike the configuration hook, this override does not call super.
     */
    @Override
    public void handleOnApplicationAttachBaseContext(Context context, Application application) {
        // 记录启动信息
        ExtendStartupRecord.onAttachBaseContext(context, application);

        Log.d(LOG_TAG, "handleOnApplicationAttachBaseContext...");
    }

    @Override
    public void handleOnApplicationConfigurationChanged(Context context, Application application, Configuration newConfig) {
        // The flag is set to true on every configuration change and is never set back to false in
        // this class.
        super.handleOnApplicationConfigurationChanged(context, application, newConfig);

        // 记录修正是否Activity触发的
        ExtendStartupRecord.setIsActivityChangingConfigurations(true);
        Log.i(LOG_TAG, "handleOnApplicationConfigurationChanged, ExtendStartupRecord");
    }

    @Override
    public void handleOnApplicationOnCreate(Context context, Application application) {
        Log.d(LOG_TAG, "NtSdkApplication onCreate...");
    }

    @Override
    public String getChannel() {
        return "extend";
    }
}
