/*
 * Fetches a new QR code for the QR login. doRequest runs the create request, whose parseResponse
 * returns the code's uuid and first state and keeps the image address on the request object.
 * doRequest then downloads that image into the result's bitmap. qrcodeUrl puts the configured QR
 * domain in front of API paths, and QrLoginPoller uses it too.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码登录：向二维码服务器（配置 single_login 的 qrcode_server_list，未配置时为 mpay 服务器）要一个新的二维码（uuid 与图片地址），再下载二维码图片
 */
public class QrCodeLoader extends ApiRequest3<QrCodeInfo> {

    public QrCodeLoader(Activity activity, RequestCallback<QrCodeInfo> callback) {
        super(activity, SdkContext.getInstance().getGameId(), null, callback);
    }

    @Override
    protected QrCodeInfo doRequest(ApiStep step) throws ApiException {
        QrCodeRequest request = new QrCodeRequest();
        QrCodeInfo info = new RequestExecutor<QrCodeInfo>(activity, gameId, step).execute(request);
        OverseaLog.debug("qrcode image: " + request.imageUrl);
        // This has to follow execute, because request.imageUrl is only filled during
        // parseResponse.
        info.bitmap = BitmapLoader.getInstance().load(request.imageUrl, 0, 0);
        return info;
    }

    /** the url of a QR login api: on the config's QR server, else (none named) on the mpay server */
    static String qrcodeUrl(String path) {
        String domain = SdkContext.getSession().getLoginConfig2().qrcodeDomain;
        // For example, domain D and the path /api/qrcode/create give D followed by that path; an
        // empty or null domain leaves the bare path.
        return TextUtils.isEmpty(domain) ? path : domain + path;
    }

    static class QrCodeRequest extends ApiRequest<QrCodeInfo> {
        String imageUrl;

        QrCodeRequest() {
            super(0, qrcodeUrl("/api/qrcode/create"));
        }

        @Override
        protected QrCodeInfo parseResponse(Context context, JSONObject json) throws JSONException {
            JSONObject qrcode = json.getJSONObject("qrcode");
            QrCodeInfo info = new QrCodeInfo();
            info.uuid = qrcode.getString("uuid");
            // A missing status counts as 0, the waiting state; a missing uuid or image_url throws
            // JSONException.
            info.state = qrcode.optInt("status", 0);
            imageUrl = qrcode.getString("image_url");
            return info;
        }
    }
}
