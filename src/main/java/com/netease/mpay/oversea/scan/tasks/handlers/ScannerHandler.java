/*
 * Handles a scanned code: the text is checked against the configured regex, QrScanTask asks the
 * server about it, and the answer is routed on. open passes the scanned text, scene, confirm data
 * and two ids. onCreate resolves the ids to a callback and options through ScannerCallbacksManager
 * and runs start through ScannerApp.call. Login-type answers open ConfirmHandler, and its result
 * comes back through onActivityResult. A pay-type answer goes to onScannerNeedPay. Errors, back
 * presses and the confirm result finish the activity and report cancel or success to the callback.
 */
package com.netease.mpay.oversea.scan.tasks.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.netease.mpay.oversea.scan.Consts;
import com.netease.mpay.oversea.scan.QrScannerActivity;
import com.netease.mpay.oversea.scan.R;
import com.netease.mpay.oversea.scan.ScannerApp;
import com.netease.mpay.oversea.scan.ScannerCallback;
import com.netease.mpay.oversea.scan.ScannerCallbacksManager;
import com.netease.mpay.oversea.scan.ScannerOptions;
import com.netease.mpay.oversea.scan.server.ServerApiCallback;
import com.netease.mpay.oversea.scan.server.modules.ApiError;
import com.netease.mpay.oversea.scan.tasks.QrScanTask;
import com.netease.mpay.oversea.scan.tasks.reponses.QrScanResponse;
import com.netease.mpay.oversea.scan.widgets.Alerters;
import com.netease.mpay.oversea.scan.widgets.ProgressView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerHandler extends ActivityHandler {

    /**
     * Stays null when onCreate returns early or peek finds nothing, which is why the cancel paths
     * check it first.
     */
    private ScannerCallback mCallback;
    private ScannerOptions mOptions;
    private String mQrData;
    private String mScene;
    private Alerters mAlerters;
    private Resources mResources;
    /**
     * Set by start; it is null when the text fails checkValid.
     */
    private QrCodeUUIDData mQrCodeData;

    public static class Key {
        public static String QR_DATA = "qr_data";
        public static String CALLBACK_ID = "callback_id";
        public static String OPTION_ID = "option_id";
        public static String SCENE = "scene";
        public static String CONFIRM_DATA ="confirm_data";
    }

    /**
     * callbackId and optionId are lookup keys in ScannerCallbacksManager. A callbackId of 0 makes
     * onCreate stop right after setting the layout.
     */
    public static void open(Activity activity, String qrData, String scene, int callbackId,int optionId,String confirmData) {
        Intent intent = new Intent();
        intent.putExtra(Key.QR_DATA, qrData);
        intent.putExtra(Key.SCENE, scene);
        intent.putExtra(Key.CALLBACK_ID, callbackId);
        intent.putExtra(Key.CONFIRM_DATA,confirmData);
        intent.putExtra(Key.OPTION_ID, optionId);
        QrScannerActivity.launchScannerActivity(activity, intent);
    }

    public ScannerHandler(Activity activityInstance) {
        super(activityInstance);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityInstance.setContentView(R.layout.netease_mpay_oversea_codescanner__scanner_layout);

        Intent intent = mActivityInstance.getIntent();
        if (intent == null) {
            return;
        }
        final int callbackId = intent.getIntExtra(Key.CALLBACK_ID, 0);
        if (0 == callbackId) {
            return;
        }

        mCallback = ScannerCallbacksManager.getInstance().peek(callbackId);
        // An optionId of 0 is still looked up. mOptions may end up null, and start checks for
        // that.
        int optionId=intent.getIntExtra(Key.OPTION_ID, 0);
        mOptions=ScannerCallbacksManager.getInstance().peekOptions(optionId);
        mQrData = intent.getStringExtra(Key.QR_DATA);
        mScene = intent.getStringExtra(Key.SCENE);
        mAlerters = new Alerters(mActivityInstance);
        mResources = mActivityInstance.getResources();
        // start is handed to ScannerApp.call as a runnable. If the call throws, the activity
        // finishes and the callback gets a cancel instead.
        try {
            ScannerApp.getInstance().call(mActivityInstance, mCallback,(ProgressView) mActivityInstance.findViewById(R.id.progress), new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        } catch (final Exception e) {
            mActivityInstance.finish();
            if (mCallback != null) mCallback.onScannerCancel();
        }
    }



    private void start() {
        mQrCodeData = decodeQrCode(mQrData);
        if (null == mQrCodeData) {
            // Text that fails the regex goes to the external callback when the options supply one,
            // and the activity closes without calling mCallback. Otherwise an error dialog is
            // shown.
            if (null!=mOptions && null!=mOptions.scannerExtQrCodeCallback ) {
                mOptions.scannerExtQrCodeCallback.onFetchQrCode(mQrData);
                mActivityInstance.finish();
            } else {
                showErrorMsg(mResources.getString(R.string.netease_mpay_oversea__codescanner_scan_error));
            }
        } else {
            new QrScanTask(mActivityInstance, mQrCodeData.scanUrl, mScene, (ProgressView) mActivityInstance.findViewById(R.id.progress), new ServerApiCallback<QrScanResponse>() {

                @Override
                public void onSuccess(QrScanResponse response) {

                    // Any status other than 1 shows the outdated-code message.
                    if (response.status == 1) {
                        try {
                            // The "type" field picks the flow: 1 and 3 open the confirm screen,
                            // and 2 stores uuid and the confirm URL in the shared Consts fields
                            // before passing data to onScannerNeedPay. Other types do nothing.
                            // Data that is not JSON, or has no int type, shows the network error.
                            JSONObject jsonObject = new JSONObject(response.data);
                            int type = jsonObject.getInt("type");
                            switch (type) {
                                case 1:
                                case 3:
                                    // The confirm data is read from this activity's own intent,
                                    // passing on what open was given.
                                    ConfirmHandler.open(mActivityInstance, response.uuid, response.confirmUrl, response.data, response.gameName, response.webTokenPersist, mScene,mActivityInstance.getIntent().getStringExtra(Key.CONFIRM_DATA));
                                    break;
                                case 2:
                                    Consts.QRCODE_UUID = response.uuid;
                                    Consts.CONFIRM_PAY_URL = response.confirmUrl;

                                    mCallback.onScannerNeedPay(response.data);
                                    mActivityInstance.finish();
                                    break;
                            }
                        } catch (JSONException e) {
                            showErrorMsg(mResources.getString(R.string.netease_mpay_oversea__codescanner_network_err_others));
                        }
                    } else {
                        showErrorMsg(mResources.getString(R.string.netease_mpay_oversea__codescanner_outdated_qrcode));
                    }
                }

                @Override
                public void onFailure(int httpCode, ApiError error) {
                    showErrorMsg(error.reason);
                }
            }).execute();
        }
    }

    private QrCodeUUIDData decodeQrCode(String data) {
        boolean ret = checkValid(data);
        return ret ? new QrCodeUUIDData(data) : null;
    }

    /**
     * find accepts a match anywhere in the text, so regex "abc" accepts "xxabcxx". Null data, a
     * missing config or an invalid regex throw inside the try and yield false.
     */
    public static boolean checkValid(String data) {
        try {
            //符合正则表达式
            String regex = ScannerApp.getInstance().getConfig().regex;
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(data);
            if (matcher.find()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The dialog's button both finishes the activity and reports a cancel to the callback when
     * there is one.
     */
    private void showErrorMsg(String msg) {
        mAlerters.alert(msg, mResources.getString(R.string.netease_mpay_oversea__codescanner_ok), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mActivityInstance.finish();
                if (mCallback != null) mCallback.onScannerCancel();
            }
        }, null, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity finishes on any result. Request code 2 with RESULT_OK counts as success,
        // carrying the DATA extra set by ConfirmHandler.retFinish, or null when no intent came
        // back. Every other result is reported as a cancel.
        super.onActivityResult(requestCode, resultCode, data);
        mActivityInstance.finish();
        if (requestCode == 2 && Activity.RESULT_OK == resultCode) {
            if (mCallback != null) {
                String authData = null;
                if (data != null) authData = data.getStringExtra(ConfirmHandler.Key.DATA);
                mCallback.onScannerLoginSuccess(authData);
            }
        } else {
            if (mCallback != null) mCallback.onScannerCancel();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Cancel is reported before the base class handles back, and the base class's return value
        // is passed through.
        if (mCallback != null) mCallback.onScannerCancel();
        return super.onBackPressed();
    }

    private class QrCodeUUIDData {
        String scanUrl;

        /**
         * The whole scanned text is kept as the URL later given to QrScanTask.
         */
        public QrCodeUUIDData(String data) {
            this.scanUrl = data;
        }
    }

}
