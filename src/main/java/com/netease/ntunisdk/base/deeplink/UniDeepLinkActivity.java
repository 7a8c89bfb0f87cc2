/*
 * Brings the app's own launcher activity forward as a new task and then closes itself.
 */
package com.netease.ntunisdk.base.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * 回到游戏：悬浮按钮 (FloatingButtonService) 以 shouldCallback=false 启动它，
 * 它把游戏的启动 Activity 带回前台后结束自己。
 */
public class UniDeepLinkActivity extends Activity {
    private static final String TAG = "UniDeepLinkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UniSdkUtils.i(TAG, "onCreate: " + getIntent());
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent nothing starts, but finish() still runs, so this activity does
        // not stay open.
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
        }
        finish();
    }
}
