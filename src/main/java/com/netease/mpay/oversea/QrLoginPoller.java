/*
 * Checks a QR code's state once per start call. start waits POLL_INTERVAL on the main looper and
 * then runs the request. The request sends the code's uuid to the status endpoint and returns the
 * status, token and region. Checking again means calling start again.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码登录：隔一会儿向二维码服务器查一次二维码的状态（等待、已扫、已确认、已取消）
 */
public class QrLoginPoller extends ApiRequest3<PollResult> {
    /**
     * The value is in milliseconds: 2000 makes the check run two seconds after start.
     */
    static final long POLL_INTERVAL = 2000;

    private final QrCodeInfo qrCode;

    public QrLoginPoller(Activity activity, QrCodeInfo qrCode, RequestCallback<PollResult> callback) {
        super(activity, SdkContext.getInstance().getGameId(), null, callback);
        this.qrCode = qrCode;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, POLL_INTERVAL);
    }

    @Override
    protected PollResult doRequest(ApiStep step) throws ApiException {
        // qrCode.uuid is read when the request runs, not when the poller is built.
        return new RequestExecutor<PollResult>(activity, gameId, step).execute(new StatusRequest(qrCode.uuid));
    }

    static class StatusRequest extends ApiRequest<PollResult> {
        private final String uuid;

        StatusRequest(String uuid) {
            super(0, QrCodeLoader.qrcodeUrl("/api/qrcode/status"));
            this.uuid = uuid;
        }

        @Override
        protected ArrayList<NameValue> buildParams(Context context) {
            ArrayList<NameValue> pairs = new ArrayList<NameValue>();
            pairs.add(new NameValuePair2("uuid", uuid));
            return pairs;
        }

        @Override
        protected PollResult parseResponse(Context context, JSONObject json) throws JSONException {
            JSONObject qrcode = json.getJSONObject("qrcode");
            PollResult result = new PollResult();
            // status is required and getInt throws if it is missing; token and region go through
            // the request's getString helper, not the throwing JSON getter.
            result.status = qrcode.getInt("status");
            result.token = getString(qrcode, "token");
            result.region = getString(qrcode, "region");
            return result;
        }
    }
}
