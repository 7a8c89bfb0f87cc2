package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码登录：向服务器要一个新的二维码（uuid 与图片地址），再下载二维码图片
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
        info.bitmap = BitmapLoader.getInstance().load(request.imageUrl, 0, 0);
        return info;
    }

    static class QrCodeRequest extends ApiRequest<QrCodeInfo> {
        String imageUrl;

        QrCodeRequest() {
            super(0, "/api/qrcode/create");
        }

        @Override
        protected QrCodeInfo parseResponse(Context context, JSONObject json) throws JSONException {
            JSONObject qrcode = json.getJSONObject("qrcode");
            QrCodeInfo info = new QrCodeInfo();
            info.uuid = qrcode.getString("uuid");
            info.state = qrcode.optInt("status", 0);
            imageUrl = qrcode.getString("image_url");
            return info;
        }
    }
}
