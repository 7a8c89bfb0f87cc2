/*
 * Supplies a do-nothing implementation of every IPlugin callback, so a plugin can extend it and
 * override only the Activity lifecycle, result, permission and configuration hooks it needs; each
 * method here returns without any effect.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class PluginBase implements IPlugin {
    /**
     * Returns null as the default name; the plugins that extend this class override it with a
     * fixed identifier such as "cclive".
     */
    public String getName() {
      return null;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
