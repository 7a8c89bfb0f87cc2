/*
 * Defines the plugin contract: NeoXClient forwards activity lifecycle and system callbacks to each
 * plugin through its PluginManager, passing itself as the activity. getName returns an identifier
 * such as artoolkit, and getPlugin passes a name to the manager.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IPlugin {
    String getName();

    void onCreate(Activity activity, Bundle savedInstanceState);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onResume(Activity activity);
    void onStart(Activity activity);
    void onRestart(Activity activity);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    void onWindowFocusChanged(Activity activity, boolean hasFocus);
    void onConfigurationChanged(Activity activity, Configuration newConfig);
    void onNewIntent(Activity activity, Intent intent);
    void onSaveInstanceState(Activity activity, Bundle outState);
    void onBackPressed(Activity activity);
	/**
	 * This is the only callback that receives no Activity argument.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onDestroy(Activity activity);
};
