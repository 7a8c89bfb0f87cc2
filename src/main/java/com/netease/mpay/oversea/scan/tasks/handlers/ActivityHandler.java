/*
 * Gives the scanner's handler contract a do-nothing implementation: it stores the hosting activity
 * in the inherited field and leaves every lifecycle, result, permission and configuration callback
 * empty. A screen that needs no reaction to those events can use it as is, or subclass it and
 * override only the callbacks it needs.
 */
package com.netease.mpay.oversea.scan.tasks.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.mpay.oversea.scan.server.handlers.AbstractHandler;

public class ActivityHandler extends AbstractHandler {

    public ActivityHandler(Activity activityInstance) {
        mActivityInstance = activityInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
