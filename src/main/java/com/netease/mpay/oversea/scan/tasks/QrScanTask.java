/*
 * Sends the scanned url and scene to the server in the background through ServerApi with
 * Consts.APP_ID as game id, giving a QrScanResponse; the progress view is attached in the
 * constructor. Both fields are final, so one task instance is bound to one scan.
 */
package com.netease.mpay.oversea.scan.tasks;

import android.app.Activity;

import com.netease.mpay.oversea.scan.Consts;
import com.netease.mpay.oversea.scan.server.DataStructure;
import com.netease.mpay.oversea.scan.server.ServerApiCallback;
import com.netease.mpay.oversea.scan.server.modules.ApiCallException;
import com.netease.mpay.oversea.scan.server.modules.ServerApi;
import com.netease.mpay.oversea.scan.tasks.reponses.QrScanResponse;
import com.netease.mpay.oversea.scan.tasks.requests.QrScanRequest;
import com.netease.mpay.oversea.scan.widgets.ProgressView;

public class QrScanTask extends ServerApiTask<QrScanResponse> {
    private final String url;
    private final String scene;

    public QrScanTask(Activity host, String url, String scene,
                      ProgressView progressView, ServerApiCallback<QrScanResponse> serverApiCallback) {
        super(host, Consts.APP_ID, serverApiCallback);
        this.url = url;
        this.scene = scene;
        setProgress(progressView);
    }

    @Override
    protected QrScanResponse performInBackground() throws ApiCallException {
        return new ServerApi<QrScanResponse>(mActivity, mGameId).fetch(new QrScanRequest(url, scene));
    }

    @Override
    protected void onPostPerform(DataStructure.StInfo<QrScanResponse> result, ServerApiCallback<QrScanResponse> callback) {
        // The override only forwards to the base implementation, so result handling is the same as
        // in BaseApiTask.
        super.onPostPerform(result, callback);
    }
}
