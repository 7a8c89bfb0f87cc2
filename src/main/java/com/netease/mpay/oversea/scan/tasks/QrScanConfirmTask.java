/*
 * Sends a confirm call for a scanned code: the constructor stores uuid, url, confirm data,
 * remember flag and scene, and performInBackground passes them in that order into a
 * QrScanConfirmRequest fetched through ServerApi with the activity and Consts.APP_ID as game id.
 * Any ApiCallException from the fetch is turned into a failed result by
 * ServerApiTask.runInBackground.
 */
package com.netease.mpay.oversea.scan.tasks;

import android.app.Activity;

import com.netease.mpay.oversea.scan.Consts;
import com.netease.mpay.oversea.scan.server.ServerApiCallback;
import com.netease.mpay.oversea.scan.server.modules.ApiCallException;
import com.netease.mpay.oversea.scan.server.modules.ServerApi;
import com.netease.mpay.oversea.scan.server.modules.response.StringResponse;
import com.netease.mpay.oversea.scan.tasks.requests.QrScanConfirmRequest;
import com.netease.mpay.oversea.scan.widgets.Progress;

public class QrScanConfirmTask extends ServerApiTask<StringResponse> {

    private String uuid;
    private String url;
    private String confirmData;
    private boolean isRemember;
    private String scene;

    public QrScanConfirmTask(Activity host, String uuid, String url,
                             String confirmData,
                             ServerApiCallback<StringResponse> serverApiCallback) {
        // Short form: remember flag false, scene null and no progress object.
        this(host, uuid, url, confirmData, false, null, null, serverApiCallback);
    }

    public QrScanConfirmTask(Activity host, String uuid, String url,
                             String confirmData, boolean isRemember,
                             String scene, Progress progress,
                             ServerApiCallback<StringResponse> serverApiCallback) {
        super(host, Consts.APP_ID, serverApiCallback);
        this.uuid = uuid;
        this.url = url;
        this.confirmData = confirmData;
        this.isRemember = isRemember;
        this.scene = scene;
        // With the short constructor this receives null.
        setProgress(progress);
    }

    @Override
    protected StringResponse performInBackground() throws ApiCallException {
        return new ServerApi<StringResponse>(mActivity, mGameId).fetch(new QrScanConfirmRequest(uuid, url, confirmData, isRemember, scene));
    }
}
