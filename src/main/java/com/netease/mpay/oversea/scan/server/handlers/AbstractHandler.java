/*
 * Defines the callbacks a host Activity forwards to a handler; subclasses must implement the
 * lifecycle, result, permission and configuration callbacks, while state saving, restoring and
 * back handling default to doing nothing.
 */
package com.netease.mpay.oversea.scan.server.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 此类用于管理宿主 Activity 的相关生命周期方法
 * <br/><br/>具体的业务流程由子类解决
 */
public abstract class AbstractHandler {

    /**
     * Host Activity; not assigned in this class, so a subclass must set it before reading it.
     */
    protected Activity mActivityInstance;

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Default false: the back press is not consumed here.
     */
    public boolean onBackPressed() {
        return false;
    }
}
