/*
 * Runs one server call on the background path of ServerApiTask: performInBackground builds a
 * ServerApi from the activity and game id and fetches a QrConfigRequest carrying the stored app
 * id, giving a QrConfigResponse.
 */
package com.netease.mpay.oversea.scan.tasks;

import android.app.Activity;

import com.netease.mpay.oversea.scan.server.ServerApiCallback;
import com.netease.mpay.oversea.scan.server.modules.ApiCallException;
import com.netease.mpay.oversea.scan.server.modules.ServerApi;
import com.netease.mpay.oversea.scan.tasks.reponses.QrConfigResponse;
import com.netease.mpay.oversea.scan.tasks.requests.QrConfigRequest;
import com.netease.mpay.oversea.scan.widgets.ProgressView;

public class QrConfigTask extends ServerApiTask<QrConfigResponse> {
    private String appId;

    public QrConfigTask(Activity host, String appId,
                        ProgressView progressView, ServerApiCallback serverApiCallback) {
        // Passes null as the game id, unlike the scan tasks, which pass Consts.APP_ID; the app id
        // only goes into the request.
        super(host, null, serverApiCallback);
        this.appId = appId;
        super.setProgress(progressView);
    }

    @Override
    protected QrConfigResponse performInBackground() throws ApiCallException {
        return new ServerApi<QrConfigResponse>(mActivity, mGameId).fetch(new QrConfigRequest(appId));
    }
}
