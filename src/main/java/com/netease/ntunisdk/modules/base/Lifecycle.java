/*
 * Every hook in this base class has an empty body, so a subclass overrides only the callbacks it
 * needs and the rest do nothing.
 */
package com.netease.ntunisdk.modules.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

public class Lifecycle {
    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * Protected hooks such as this one can be called only from this package or from subclasses,
     * unlike the public ones such as onBackPressed.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onNewIntent(Intent intent) {
    }

    protected void onPause() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void onRestart() {
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * This overload is separate from the one-argument version, so overriding one leaves the other
     * a no-op.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
    }

    protected void onResume() {
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    public void onUserLeaveHint() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
