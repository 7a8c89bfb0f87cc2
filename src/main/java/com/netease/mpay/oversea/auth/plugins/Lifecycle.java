package com.netease.mpay.oversea.auth.plugins;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The host forwards each callback from its matching Activity method and passes the arguments
 * unchanged. onRequestPermissionsResult follows the permission-result callback instead. Every
 * method must be forwarded, or plugins miss that step.
 */
public interface Lifecycle {
    /**
     * just call {@link Activity#onCreate(Bundle)}.
     */
    void onCreate(Bundle bundle);

    /**
     * just call {@link Activity#onNewIntent(Intent)}
     */
    void onNewIntent(Intent intent);

    /**
     * just call {@link Activity#onConfigurationChanged(Configuration)}
     */
    void onConfigurationChanged(Configuration configuration);

    /**
     * just call {@link Activity#onActivityResult(int, int, Intent)}
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * just call
     * {@link ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])}
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * just call {@link Activity#onRestart()}
     */
    void onRestart();

    /**
     * just call {@link Activity#onStart()}
     */
    void onStart();

    /**
     * just call {@link Activity#onResume()}
     */
    void onResume();

    /**
     * just call {@link Activity#onPause()}
     */
    void onPause();

    /**
     * just call {@link Activity#onStop()}
     */
    void onStop();

    /**
     * just call {@link Activity#onDestroy()}
     */
    void onDestroy();
}
