/*
 * Supplies defaults for the LifeCycle callbacks, which mirror Activity events such as create,
 * resume, results, permission answers and saved-state restore; of these, only onBackPressed
 * returns a value.
 */
package com.netease.ntunisdk.core.life;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

// a LifeCycle with empty bodies: subclasses override what they need
public abstract class LifeCycleListener implements LifeCycle {
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    @Override public void onAttachedToWindow() {}
    /**
     * A subclass that leaves this alone always answers false.
     */
    @Override public boolean onBackPressed() { return false; }
    @Override public void onConfigurationChanged(Configuration newConfig) {}
    @Override public void onCreate(Bundle savedInstanceState) {}
    @Override public void onDestroy() {}
    @Override public void onNewIntent(Intent intent) {}
    @Override public void onOrientationChanged(int orientation) {}
    @Override public void onPause() {}
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {}
    /**
     * Overriding one restore overload does not change the other; each keeps its own empty default.
     */
    @Override public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {}
    @Override public void onResume() {}
    @Override public void onSaveInstanceState(Bundle outState) {}
    @Override public void onStart() {}
    @Override public void onStop() {}
    @Override public void onWindowFocusChanged(boolean hasFocus) {}
}
