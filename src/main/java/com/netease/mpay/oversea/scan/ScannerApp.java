/*
 * Fetches the scanner's QR configuration from the server once, caches it in a process-wide
 * singleton, and then continues the caller's flow. call() checks its arguments, then either runs
 * the given runnable at once when a config is cached, or starts a QrConfigTask through
 * fetchConfig. On success the response is stored and the runnable runs; on failure an alert shows
 * the error reason, and dismissing it reports cancel. fetchQrConfigTask gives a plain server
 * callback the same cache-or-fetch path, and reset() clears the cache so the next call fetches
 * again.
 */
package com.netease.mpay.oversea.scan;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.oversea.scan.server.ServerApiCallback;
import com.netease.mpay.oversea.scan.server.modules.ApiError;
import com.netease.mpay.oversea.scan.tasks.QrConfigTask;
import com.netease.mpay.oversea.scan.tasks.reponses.QrConfigResponse;
import com.netease.mpay.oversea.scan.widgets.Alerters;
import com.netease.mpay.oversea.scan.widgets.ProgressView;

public class ScannerApp {

    private static ScannerApp sInstance;
    /**
     * Volatile so a config stored from a task callback is seen by other threads; null means not
     * fetched yet.
     */
    private volatile QrConfigResponse mConfig;

    private ScannerApp() {
        reset();
    }

    public static ScannerApp getInstance() {
        synchronized (ScannerApp.class) {
            if (sInstance == null) {
                sInstance = new ScannerApp();
            }
        }
        return sInstance;
    }

    /**
     * A null callback throws. A missing or finishing activity is reported as cancel and starts no
     * UI work. A null runnable also ends in onScannerCancel once the config is available.
     */
    public void call(final Activity activity, final ScannerCallback callback, final ProgressView progressView, final Runnable runnable) throws Exception {
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (activity == null || activity.isFinishing()) {
            callback.onScannerCancel();
            return;
        }

        if (mConfig == null) {
            fetchConfig(activity, Consts.APP_ID, runnable, progressView, callback);
        } else {
            if (runnable != null) {
                runnable.run();
            } else {
                callback.onScannerCancel();
            }
        }
    }

    public QrConfigResponse getConfig() {
        // Never returns null: before a fetch, callers get an empty default response, so a non-null
        // result does not prove the config was fetched.
        return (mConfig != null) ? mConfig : new QrConfigResponse();
    }

    public void reset() {
        mConfig = null;
    }

    private void fetchConfig(final Activity activity, String appId, final Runnable runnable, ProgressView progressView, final ScannerCallback callback) {
        new QrConfigTask(activity, appId, progressView, new ServerApiCallback<QrConfigResponse>() {
            @Override
            public void onSuccess(QrConfigResponse response) {
                mConfig = response;
                if (runnable != null) {
                    runnable.run();
                } else {
                    callback.onScannerCancel();
                }
            }

            @Override
            public void onFailure(int code, ApiError error) {
                // On failure the only route to onScannerCancel is the user tapping the alert's
                // button.
                showErrorMsg(activity, error.reason, callback);
            }
        }).execute();
    }

    /**
     * Unlike call(), this shows no progress view and forwards failures with their code unchanged.
     * A cache hit calls onSuccess synchronously on the caller's thread.
     */
    public void fetchQrConfigTask(final Activity activity, String appId, final ServerApiCallback<QrConfigResponse> callback){
        if (mConfig != null) {
            callback.onSuccess(mConfig);
        }else{
            new QrConfigTask(activity, appId, null, new ServerApiCallback<QrConfigResponse>() {
                @Override
                public void onSuccess(QrConfigResponse response) {
                    mConfig = response;
                    callback.onSuccess(response);
                }

                @Override
                public void onFailure(int code, ApiError error) {
                    callback.onFailure(code, error);
                }
            }).execute();
        }
    }


    /**
     * The button label is loaded through ScannerUtils, so it follows Consts.language rather than
     * the device locale.
     */
    private void showErrorMsg(Activity activity, String msg, final ScannerCallback callback) {
        (new Alerters(activity)).alert(msg,
                ScannerUtils.getStringByLocale(activity, R.string.netease_mpay_oversea__codescanner_ok),
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onScannerCancel();
                    }
                },
                null, false);
    }

}
