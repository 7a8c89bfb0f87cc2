/*
 * Receives the TikTok SDK's callback intent, lets TikTokOpenApi parse it and forwards the outcome
 * to the shared TikTokResultHandler.Holder instance. handleIntent calls back into onResp for a
 * parsed response or onErrorIntent when the intent cannot be handled. An authorization response
 * with a non-empty auth code goes on via onAuthCode, every other outcome via onError with a code,
 * and the activity then closes.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.netease.mpay.oversea.OverseaLog;
import com.netease.mpay.oversea.SdkContext;

public class TikTokEntryActivity extends Activity implements IApiEventHandler{

    TikTokOpenApi api;
    /**
     * Passes an error code to the result handler and closes; -1 marks cases with no SDK error
     * code.
     */
    private void reportResult(int code) {
        TikTokResultHandler.Holder.getInstance().onError(code);
        finish();
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (SdkContext.getSettings().getOrientation() != 3) {
            try {
                setRequestedOrientation(SdkContext.getSettings().getOrientation());
            } catch (Throwable ignored) {
            }
        }
        api = TikTokOpenApiFactory.create(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only authorization responses are expected; any other response type is reported as -1.
        if (baseResp instanceof Authorization.Response) {
            Authorization.Response authResp = (Authorization.Response) baseResp;
            if (authResp.isSuccess()) {
                // A success flag without an auth code still counts as failure, reported as -1.
                if (TextUtils.isEmpty(authResp.authCode)) {
                    OverseaLog.debug("onResp[failed]: authCode is NULL");
                    reportResult(-1);
                } else {
                    OverseaLog.debug("onResp[success]");
                    TikTokResultHandler.Holder.getInstance().onAuthCode(authResp.authCode);
                }
            } else {
                OverseaLog.debug("onResp[failed]:" + authResp.errorCode + ", msg:" + authResp.errorMsg);
                reportResult(authResp.errorCode);
            }
        } else {
            reportResult(-1);
        }
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        reportResult(-1);
        finish();
    }

}
