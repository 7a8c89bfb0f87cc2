/*
 * Android activity and window callbacks gathered into one contract, so components can receive them
 * through a single dispatcher. LifeCycleManager implements it and forwards each call to its
 * registered members in order.
 */
package com.netease.ntunisdk.core.life;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

public interface LifeCycle {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onAttachedToWindow();

    /**
     * Under LifeCycleManager every member is asked, and the combined result is true if any of them
     * returned true.
     */
    boolean onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onOrientationChanged(int orientation);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState);

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void onWindowFocusChanged(boolean hasFocus);
}
