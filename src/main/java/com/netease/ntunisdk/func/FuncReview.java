/*
 * Handles the "AppStoreComment" extension call by asking the user to review the app on Google
 * Play, reporting back through the SDK's extension callback. extendFunc filters on the method id
 * and passes the held SDK and context references to appStoreComment. That method is gated by the
 * PLAY_CORE_ENABLE feature. It runs the Play Core in-app review flow when the target app id is
 * this package, and otherwise opens the store's details page through normalToMarket. The toApp
 * flag decides whether a failed review flow falls back to the store page or reports failure. Every
 * reported outcome goes through cb, which writes into the caller's own params object. The
 * lifecycle hooks do nothing.
 */
package com.netease.ntunisdk.func;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.List;

import org.json.JSONObject;

public class FuncReview extends FuncBase {

    private static final String TAG = "FuncReview";


    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void extendFunc(JSONObject jsonObject) {
        // Any other methodId returns with no callback, and a missing "toApp" reads as false.
        String methodId = jsonObject.optString("methodId");
        boolean toApp = jsonObject.optBoolean("toApp");
        if (!"AppStoreComment".equalsIgnoreCase(methodId)) {
            return;
        }

        // If either reference is null, nothing runs and no callback is sent.
        if (contextRef != null && sdkRef != null) {
            appStoreComment(sdkRef.get(), contextRef.get(), jsonObject, toApp);
        }
    }

    @Override
    public void extendFunc(JSONObject params, Object... objects) {

    }

    private void appStoreComment(SdkBase sdk, Context ctx, JSONObject params, boolean toApp) {
        boolean enable = SdkMgr.getInst().hasFeature("PLAY_CORE_ENABLE");
        // With the feature off, only a log line is written and the caller never hears back.
        if (!enable) {
            UniSdkUtils.i(TAG, "no feature PLAY_CORE_ENABLE, do nothing");
            return;
        }

        // appId defaults to the running package, so omitting it or passing the own package selects
        // the in-app review branch. For example, appId "com.other.game" on package "com.my.game"
        // goes straight to the store page.
        String appId = params.optString("appId", ctx.getPackageName());
        boolean isTest = params.optBoolean("test", false);
        if (!ctx.getPackageName().equals(appId)) {
            normalToMarket(sdk, ctx, appId, params);
        } else {
            // "test": true swaps in the Play Core testing manager, so the flow runs without the
            // real review dialog.
            ReviewManager manager = isTest ? new FakeReviewManager(ctx) : ReviewManagerFactory.create(ctx);
            manager.requestReviewFlow().addOnCompleteListener(request -> {
                UniSdkUtils.i(TAG, "requestReviewFlow: " + request.isSuccessful());
                if (request.isSuccessful()) {
                    ReviewInfo reviewInfo = request.getResult();
                    // The start time is taken just before launching, so the elapsed time measures
                    // how long the review UI stayed up.
                    long start = System.currentTimeMillis();
                    // ctx must be an Activity here, because launchReviewFlow needs one to show its
                    // UI.
                    manager.launchReviewFlow((Activity) ctx, reviewInfo)
                            .addOnCompleteListener(launch -> {
                                UniSdkUtils.i(TAG, "launchReviewFlow: " + launch.isSuccessful() + ", " + (launch.isSuccessful() ? launch.getResult() : null) + ", " + launch.getException());
                                // a flow that returns almost immediately was most likely not shown
                                long consume = System.currentTimeMillis() - start;
                                // For example, a successful launch that completes after 4000 ms
                                // reports success. One that completes after 300 ms is treated like
                                // a failure and goes to the toApp branch.
                                if (launch.isSuccessful() && consume > 1500) {
                                    cb(sdk, params, true, "success");
                                } else if (toApp) {
                                    normalToMarket(sdk, ctx, appId, params);
                                } else {
                                    cb(sdk, params, false, "failure to launch review flow");
                                }
                            });
                } else {
                    // The review request itself failed, so no ReviewInfo exists. toApp chooses
                    // between the store page and a failure callback.
                    if (toApp) {
                        normalToMarket(sdk, ctx, appId, params);
                    } else {
                        cb(sdk, params, false, "failure to request review flow");
                    }
                }
            });
        }
    }

    /**
     * Opens the store page for appId if some activity can handle the details URL. NEW_TASK lets
     * the start work from a non-Activity context.
     */
    private void normalToMarket(SdkBase sdk, Context ctx, String appId, JSONObject params) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
        PackageManager manager = ctx.getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
        UniSdkUtils.i(TAG, "normalToMarket: " + list);
        // When a handler exists, a chooser is started and no callback is sent. Only the "no
        // handler" case is reported.
        boolean available = list.size() > 0;
        if (available) {
            ctx.startActivity(Intent.createChooser(intent, null));
        } else {
            cb(sdk, params, false, "can not link to app store");
        }
    }

    /**
     * Adds "result" and "message" to the caller's params object, changing it in place, and sends
     * the whole JSON text back. The caller therefore gets its original fields plus these two. Any
     * exception is printed, and the callback is dropped.
     */
    private void cb(SdkBase sdk, JSONObject params, boolean result, String msg) {
        try {
            params.putOpt("result", result);
            params.putOpt("message", msg);
            sdk.extendFuncCall(params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
