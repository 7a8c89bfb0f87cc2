/*
 * One activity class hosts two screens by passing every lifecycle, result, permission,
 * configuration, state and back-press callback to a handler chosen once in onCreate from an intent
 * extra. The static launchers set that extra on the caller's intent. The scanner is started
 * plainly, and the confirm screen is started for a result so that its answer reaches the caller's
 * onActivityResult.
 */
package com.netease.mpay.oversea.scan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.mpay.oversea.scan.server.handlers.AbstractHandler;
import com.netease.mpay.oversea.scan.tasks.handlers.ConfirmHandler;
import com.netease.mpay.oversea.scan.tasks.handlers.ScannerHandler;

/**
 * Hosts the scanner's screens: the scanned text (from the device's camera scanner) comes in the intent and
 * ScannerHandler checks it; ConfirmHandler is the confirm screen, started for result (request code 2).
 */
public class QrScannerActivity extends Activity {
    private static final String KEY_HANDLER = "qr_scanner_handler";
    private static final int HANDLER_SCANNER = 1;
    /**
     * The HANDLER values travel in the intent extra and pick the handler; REQUEST_CONFIRM shares
     * the value 2 but is a request code, which is a separate meaning.
     */
    private static final int HANDLER_CONFIRM = 2;
    /** ScannerHandler.onActivityResult reads the confirm screen's result under this code */
    private static final int REQUEST_CONFIRM = 2;

    private AbstractHandler mHandler;

    public static void launchScannerActivity(Activity activity, Intent intent) {
        // Changes the caller's intent in place, setting the target class and the handler extra.
        intent.setClass(activity, QrScannerActivity.class);
        intent.putExtra(KEY_HANDLER, HANDLER_SCANNER);
        activity.startActivity(intent);
    }

    public static void launchConfirmActivity(Activity activity, Intent intent) {
        intent.setClass(activity, QrScannerActivity.class);
        intent.putExtra(KEY_HANDLER, HANDLER_CONFIRM);
        activity.startActivityForResult(intent, REQUEST_CONFIRM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to the scanner. After recreation the kept intent picks the same
        // handler again, and savedInstanceState is passed on to it.
        if (getIntent().getIntExtra(KEY_HANDLER, HANDLER_SCANNER) == HANDLER_CONFIRM) {
            mHandler = new ConfirmHandler(this);
        } else {
            mHandler = new ScannerHandler(this);
        }
        mHandler.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the way up super runs first, so the handler sees an activity that has already
        // started.
        mHandler.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mHandler.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down the handler runs before super, while the activity is still in its
        // earlier state.
        mHandler.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mHandler.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mHandler.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code reaches the handler, including REQUEST_CONFIRM, so the handler must
        // filter codes itself.
        mHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mHandler.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHandler.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mHandler.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The handler returns true to consume the back press; otherwise the default behaviour
        // finishes the activity.
        if (!mHandler.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
