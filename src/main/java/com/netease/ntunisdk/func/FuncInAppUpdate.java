/*
 * Drives Google Play in-app updates and reports their progress to the SDK as JSON.
 * requestAppUpdate queries update info and, when an update of the requested type is allowed,
 * starts the Play update flow. Its outcome comes back through onActivityResult, which the host
 * must forward, and is reported as an appUpdate event. A listener registered once with the lazily
 * created manager reports download progress and completion, after which the caller sends
 * completeUpdate to install. onResume restarts an update already in progress and repeats the
 * downloaded notice, and onDestroy unregisters the listener.
 */
package com.netease.ntunisdk.func;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * App更新
 */
public class FuncInAppUpdate extends FuncBase {
    private static final String TAG = "FuncInAppUpdate";
    /**
     * The resultCode sent when no allowed update exists or when the update info query fails.
     */
    private static final int CODE_NO_UPDATE_AVAILABLE = -10;
    /**
     * Masking with 0xFFFF keeps the code in 0..65535, within the 16 bits that activity request
     * codes may use. onActivityResult ignores results with any other code.
     */
    private static final int MY_REQUEST_CODE = Math.abs(TAG.hashCode()) & 0xFFFF;

    private AppUpdateManager appUpdateManager;

    private InstallStateUpdatedListener listener;

    @Override
    public void extendFunc(JSONObject data, Object... objs) {

    }

    @Override
    public void extendFunc(JSONObject data) {
        String methodId = data.optString("methodId");
        if ("requestAppUpdate".equalsIgnoreCase(methodId)) {
            requestAppUpdate(data);
        } else if ("completeUpdate".equalsIgnoreCase(methodId)) {
            // completeUpdate is ignored until requestAppUpdate or onResume has created the
            // manager. It finishes a flexible update once appUpdateDownloaded has been reported.
            if (appUpdateManager!=null){
                appUpdateManager.completeUpdate();
            }
        }
    }

    /**
     * The listener is built and registered only together with the manager, so it is registered
     * once however often this runs. Statuses other than DOWNLOADING and DOWNLOADED are ignored.
     */
    private void getAppUpdateManager() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(contextRef.get());
            listener = (InstallState state) -> {
                // 下载中：回传下载进度
                if (state.installStatus() == InstallStatus.DOWNLOADING) {
                    // Both counts are sent raw so the caller can compute progress; for example, 30
                    // of 120 bytes is 25 percent.
                    long bytesDownloaded = state.bytesDownloaded();
                    long totalBytesToDownload = state.totalBytesToDownload();
                    try {
                        JSONObject data = new JSONObject();
                        data.putOpt("methodId", "appUpdateDownloading");
                        data.putOpt("bytesDownloaded", bytesDownloaded);
                        data.putOpt("totalBytesToDownload", totalBytesToDownload);
                        UniSdkUtils.i(TAG, "" + data);
                        // The SDK is held weakly; if it is gone, the event is dropped.
                        if (sdkRef.get() != null) {
                            sdkRef.get().extendFuncCall(data.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    try {
                        JSONObject data = new JSONObject();
                        data.putOpt("methodId", "appUpdateDownloaded");
                        UniSdkUtils.i(TAG, "" + data);
                        if (sdkRef.get() != null) {
                            sdkRef.get().extendFuncCall(data.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            appUpdateManager.registerListener(listener);
        }
    }


    private void requestAppUpdate(JSONObject data) {
        getAppUpdateManager();
        // A missing immediate flag means a FLEXIBLE update, which then reports its progress
        // through the listener.
        boolean immediate = data.optBoolean("immediate",false);
        final int updateType = (immediate ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE);
        // Query the update info.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Checks that the platform will allow the specified type of update.
            UniSdkUtils.i(TAG, "updateAvailability: " + appUpdateInfo.updateAvailability() + ", "
                    +appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) + "/"+ appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));
            // The update must be available and the chosen type must be allowed; otherwise the
            // caller gets resultCode -10 with suc false.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(updateType)) {

                if (appUpdateInfo.clientVersionStalenessDays() != null) {
                    UniSdkUtils.i(TAG, "clientVersionStalenessDays: " + appUpdateInfo.clientVersionStalenessDays());
                }
                UniSdkUtils.i(TAG, "updatePriority: " + appUpdateInfo.updatePriority());

                // Request the update.
                try {
                    // The flow's result arrives in onActivityResult under MY_REQUEST_CODE. If the
                    // intent cannot be sent, the exception is only printed and no appUpdate event
                    // is sent.
                    appUpdateManager.startUpdateFlowForResult(
                            // Pass the intent that is returned by 'getAppUpdateInfo()'.
                            appUpdateInfo,
                            updateType,
                            // The current activity making the update request.
                            (Activity) contextRef.get(),
                            // Include a request code to later monitor this update request.
                            MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {
                //导致不更新的信息
                appUpdateCallback(CODE_NO_UPDATE_AVAILABLE, false);
            }
        }).addOnFailureListener(e -> {
            UniSdkUtils.i(TAG, "getAppUpdateInfo failed: " + e);
            appUpdateCallback(CODE_NO_UPDATE_AVAILABLE, false);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == MY_REQUEST_CODE) {

            UniSdkUtils.i(TAG, "resultCode: " + resultCode);
            // Maps the activity result as -resultCode - 1: RESULT_OK (-1) becomes 0,
            // RESULT_CANCELED (0) becomes -1, and a result of 1 becomes -2, which keeps them all
            // apart from -10.
            if (resultCode != Activity.RESULT_OK) {
                UniSdkUtils.i(TAG, "Update flow failed: " + resultCode);
                appUpdateCallback(-resultCode - 1, false);
                // If the update is cancelled or fails,
                // you can request to start the update again.
            } else {
                UniSdkUtils.i(TAG, "Update flow OK: " + resultCode);
                appUpdateCallback(-resultCode - 1, true);
            }
        }
    }


    /**
     * Sends an appUpdate event with resultCode and suc; it is dropped if the SDK reference has
     * been cleared.
     */
    private void appUpdateCallback(int resultCode, boolean flag) {
        try {
            JSONObject data = new JSONObject();
            data.putOpt("methodId", "appUpdate");
            data.putOpt("resultCode", resultCode);
            data.putOpt("suc", flag);

            if (sdkRef.get() != null) {
                sdkRef.get().extendFuncCall(data.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public void onResume() {
        getAppUpdateManager();
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            // An update the app has already started is resumed as IMMEDIATE, so
                            // leaving and returning to the app brings the update screen back.
                            if (appUpdateInfo.updateAvailability()
                                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                // If an in-app update is already running, resume the update.
                                try {
                                    appUpdateManager.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            AppUpdateType.IMMEDIATE,
                                            (Activity) contextRef.get(),
                                            MY_REQUEST_CODE);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                // 已下载完成但尚未安装，通知上层
                                try {
                                    // A finished but uninstalled download is announced again on
                                    // each resume, so the caller can still call completeUpdate.
                                    JSONObject data = new JSONObject();
                                    data.putOpt("methodId", "appUpdateDownloaded");
                                    UniSdkUtils.i(TAG, "" + data );
                                    if (sdkRef.get() != null) {
                                        sdkRef.get().extendFuncCall(data.toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    @Override
    public void onDestroy() {
        // Unregisters only if getAppUpdateManager has run, since both fields are set there.
        if (appUpdateManager!=null&&listener!=null){
            appUpdateManager.unregisterListener(listener);
        }
    }
}
