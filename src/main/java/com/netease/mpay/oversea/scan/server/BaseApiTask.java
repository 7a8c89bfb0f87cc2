/*
 * Runs a server request off the UI thread and hands its outcome to a callback on the UI thread.
 * Subclasses implement runInBackground, which packs the result into a StInfo. execute picks an
 * AsyncTask that shows and dismisses a progress view, or, in quiet mode, a plain thread that shows
 * none. setProgress and setQuiet take effect only if called before execute, since execute reads
 * the mode once.
 */
package com.netease.mpay.oversea.scan.server;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.mpay.oversea.scan.server.modules.AlertType;
import com.netease.mpay.oversea.scan.server.modules.ApiCallException;
import com.netease.mpay.oversea.scan.server.modules.ApiError;
import com.netease.mpay.oversea.scan.widgets.Progress;

public abstract class BaseApiTask<Data> {

    protected Activity mActivity;

    protected String mGameId;

    protected boolean mInQuietMode;

    protected ServerApiCallback mCallback;

    protected Progress mProgress;

    protected BaseApiTask(Activity activity, String gameId, ServerApiCallback<Data> callback) {
        mActivity = activity;
        mGameId = gameId;
        mCallback = callback;
        mProgress = null;
        mInQuietMode = false;
        // This runs while the base constructor is still executing, so a subclass's own field
        // initializers and constructor body have not run yet.
        initErrorReason();
    }

    /**
     * Returns this so it can be chained before execute; the Progress reference is cleared after
     * its first dismissal.
     */
    protected BaseApiTask setProgress(Progress progress) {
        mProgress = progress;
        return this;
    }

    protected void setQuiet() {
        mInQuietMode = true;
    }

    /**
     * With no callback the result is dropped; otherwise success delivers only data, and failure
     * delivers only the code and ApiError.
     */
    protected void onPostPerform(DataStructure.StInfo<Data> result, ServerApiCallback<Data> callback) {
        if (null == callback) {
            return;
        }

        if (result.success) {
            callback.onSuccess(result.data);
        }
        else {
            callback.onFailure(result.errCode, result.errData);
        }
    }

    protected abstract String getFetchUrlErrorReason(int errCode);

    protected abstract void initErrorReason();

    protected void onPrePerform() {
    }

    protected abstract Data performInBackground() throws ApiCallException;

    protected abstract DataStructure.StInfo<Data> runInBackground();

    private class BaseAsyncTask extends AsyncTask<Void, Void, DataStructure.StInfo<Data>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            onPrePerform();
        }

        @Override
        protected DataStructure.StInfo<Data> doInBackground(Void... params) {
            return runInBackground();
        }

        @Override
        protected void onPostExecute(DataStructure.StInfo<Data> result) {
            super.onPostExecute(result);

            // If the activity is gone or finishing, both progress dismissal and the callback are
            // skipped.
            if (BaseApiTask.this.mActivity == null || BaseApiTask.this.mActivity.isFinishing()) {
                return;
            }

            dismissProgress();

            onPostPerform(result, BaseApiTask.this.mCallback);
        }
    }

    private class BaseRunnable implements Runnable {

        @Override
        public void run() {
            // The result is computed on the worker thread, then posted to the UI thread; with a
            // null activity nothing is delivered.
            final DataStructure.StInfo<Data> result = runInBackground();

            if (null != BaseApiTask.this.mActivity) {
                BaseApiTask.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();

                        onPostPerform(result, BaseApiTask.this.mCallback);
                    }
                });
            }
        }
    }

    public void execute() {
        // Quiet mode runs on a plain thread without showing progress
        if (mInQuietMode) {
            Thread thread = new Thread(new BaseRunnable());
            thread.start();
        }
        else {
            new BaseAsyncTask().execute();
        }
    }

    protected ApiError addLocalErrorMessage(ApiError errorObj) {
        // A null object, or one that already has a reason, is returned unchanged, so
        // server-supplied text is kept.
        if (null == errorObj || !TextUtils.isEmpty(errorObj.reason)) {
            return errorObj;
        }
        errorObj.reason = getFetchUrlErrorReason(errorObj.getCode());
        if(TextUtils.isEmpty(errorObj.reason)) {
            errorObj.alertType = AlertType.NO_ALERTER;
        } else {
            // A TOAST alert type stays TOAST and any other type becomes DIALOG; for example,
            // NO_ALERTER with a found reason becomes DIALOG.
            errorObj.alertType = AlertType.TOAST == errorObj.alertType ? AlertType.TOAST : AlertType.DIALOG;
        }
        return errorObj;
    }

    protected void dismissProgress() {
        if (mProgress != null && mProgress.isProgressShowing()) {
            mProgress.dismissProgress();
            // Cleared so that later dismissProgress and showProgress calls do nothing.
            mProgress = null;
        }
    }

    protected void showProgress() {
        if(mProgress != null && !mActivity.isFinishing()) {
            mProgress.showProgress();
        }
    }
}
