/*
 * Exposes Google Play asset pack operations to the SDK through JSON requests: extendFunc matches
 * the methodId without regard to case and hands the request to one handler. All handlers share one
 * lazily created AssetPackManager, and update events share one lazily created listener. They rely
 * on onCreate from FuncBase having set contextRef and sdkRef first. Asynchronous results go back
 * through sdkRef's extendFuncCall as a JSON string, usually the original request object with
 * result fields added, while listener events carry their own methodId. onDestroy clears every
 * listener on the manager.
 */
package com.netease.ntunisdk.func;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.assetpacks.model.AssetPackStorageMethod;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 资源包（Asset Pack）相关功能
 */
public class FuncAssetPack extends FuncBase {

    private static final String TAG = "FuncAssetPack";
    /**
     * Created on first use by getAssetPackManager and kept for the object's lifetime.
     */
    private AssetPackManager assetPackManager;
    /**
     * A single listener instance, so unregisterPackUpdateListener removes exactly the one that
     * registerPackUpdateListener added.
     */
    private AssetPackStateUpdateListener assetPackStateUpdateListener;


    @Override
    public void extendFunc(JSONObject data, Object... objs) {

    }


    @Override
    public void extendFunc(JSONObject data) {
        // An unknown or missing methodId matches no branch and does nothing, with no reply.
        String methodId = data.optString("methodId");
        if ("registerPackUpdateListener".equalsIgnoreCase(methodId)) {
            registerPackUpdateListener();
        } else if ("unregisterPackUpdateListener".equalsIgnoreCase(methodId)) {
            unregisterPackUpdateListener();
        } else if ("getPackStates".equalsIgnoreCase(methodId)) {
            getPackStates(data);
        } else if ("removePack".equalsIgnoreCase(methodId)) {
            removePack(data);
        } else if ("fetchPack".equalsIgnoreCase(methodId)) {
            fetchPack(data);
        } else if ("cancelPack".equalsIgnoreCase(methodId)) {
            cancelPack(data);
        } else if ("getPackLocations".equalsIgnoreCase(methodId)) {
            getPackLocations(data);
        } else if ("showCellularDataConfirmation".equalsIgnoreCase(methodId)) {
            showCellularDataConfirmation(data);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        if (assetPackManager != null) {
            // clearListeners drops every listener registered on the manager, including the one
            // added by registerPackUpdateListener.
            assetPackManager.clearListeners();
        }
    }


    private void getAssetPackManager() {
        if (assetPackManager == null) {
            // Uses the application context so the manager does not hold on to an activity.
            // contextRef must already be set by onCreate.
            assetPackManager = AssetPackManagerFactory.getInstance(contextRef.get().getApplicationContext());
        }
    }

    private AssetPackStateUpdateListener getAssetPackStateUpdateListener() {
        if (assetPackStateUpdateListener == null) {
            // Each state change is forwarded as an onPackStateUpdate event whose result holds the
            // state and, when one is returned, the pack's location.
            assetPackStateUpdateListener = (AssetPackState state) -> {
                // Log the update.
                UniSdkUtils.i(TAG, "Status: " + statusToText(state.status()));
                try {
                    getAssetPackManager();
                    JSONObject data = new JSONObject();
                    data.putOpt("methodId", "onPackStateUpdate");
                    // Passing null as the name lets getAssetPackStateJson take the name from the
                    // state itself.
                    data.putOpt("result", getAssetPackStateJson(null, state, assetPackManager.getPackLocation(state.name())));
                    sdkRef.get().extendFuncCall(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When a download waits for Wi-Fi, the cellular confirmation dialog is shown right
                // away. On success its result code is reported under the same
                // showCellularDataConfirmation methodId that a direct request uses. This needs
                // contextRef to hold an Activity.
                if (state.status() == AssetPackStatus.WAITING_FOR_WIFI) {
                    assetPackManager.showConfirmationDialog((Activity) contextRef.get())
                            .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                @Override
                                public void onSuccess(Integer integer) {
                                    try {
                                        JSONObject data = new JSONObject();
                                        data.put("methodId", "showCellularDataConfirmation");
                                        data.put("resultCode", integer);
                                        sdkRef.get().extendFuncCall(data.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            };
        }
        return assetPackStateUpdateListener;
    }

    /**
     * Flattens a pack state and a location into one JSON object. Either part may be null, and its
     * fields are then left out.
     */
    private static JSONObject getAssetPackStateJson(String name, AssetPackState details, AssetPackLocation location) {
        JSONObject data = new JSONObject();
        try {

            // putOpt ignores a null value, so with a null name the key stays absent and the check
            // below fills it from details; a non-null name wins over details.name(). For example,
            // getPackLocations passes the map key with null details, which gives only the name
            // plus the location fields.
            data.putOpt("name", name);
            // Accessing state information using the AssetPackState instance.
            if (details != null) {
                if (!data.has("name")) {
                    data.putOpt("name", details.name());
                }

                // AssetPackStatus
                data.putOpt("status", details.status());
                data.putOpt("statusText", statusToText(details.status()));

                // AssetPackErrorCode
                data.putOpt("errorCode", details.errorCode());
                data.putOpt("errorText", errorCodeToText(details.errorCode()));

                // Byte counts as the state reports them; for example, 512 of 2048 means a quarter
                // has been downloaded.
                data.putOpt("bytesDownloaded", details.bytesDownloaded());
                data.putOpt("totalBytesToDownload", details.totalBytesToDownload());
            }

            if (location != null) {

                data.putOpt("assetsPath", location.assetsPath());
                data.putOpt("path", location.path());
                data.putOpt("packStorageMethod", location.packStorageMethod());

                //AssetPackStorageMethod
                data.putOpt("packStorageMethodText", methodToText(location.packStorageMethod()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Registers the same cached listener each time. Its events go to sdkRef until it is
     * unregistered or onDestroy clears the listeners.
     */
    private void registerPackUpdateListener() {
        getAssetPackManager();
        assetPackManager.registerListener(getAssetPackStateUpdateListener());
    }

    private void unregisterPackUpdateListener() {
        getAssetPackManager();
        assetPackManager.unregisterListener(getAssetPackStateUpdateListener());
    }

    /**
     * Reads pack names from the modules array and skips empty entries; a missing or empty array
     * returns without any reply. The reply is the request object with suc added, plus a results
     * array of per-pack state and location when the task succeeded.
     */
    private void getPackStates(JSONObject data) {
        JSONArray modules = data.optJSONArray("modules");
        if (modules != null && modules.length() > 0) {
            getAssetPackManager();
            List<String> versions = new LinkedList<>();
            for (int i = 0; i != modules.length(); i++) {
                String module = modules.optString(i);
                if (!TextUtils.isEmpty(module)) {
                    versions.add(module);
                }
            }
            assetPackManager.getPackStates(versions).addOnCompleteListener(task -> {
                try {
                    data.putOpt("suc", task.isSuccessful());
                    if (task.isSuccessful()) {
                        AssetPackStates assetPackStates = task.getResult();
                        // States of all asset packs.
                        Map<String, AssetPackState> packStates = assetPackStates.packStates();
                        JSONArray results = new JSONArray();

                        for (Map.Entry<String, AssetPackState> state : packStates.entrySet()) {
                            String packName = state.getKey();
                            // The location is looked up for each pack so that packs on the device
                            // also report their paths. When no location comes back, only the state
                            // fields are sent.
                            results.put(getAssetPackStateJson(null, state.getValue(), assetPackManager.getPackLocation(packName)));
                        }
                        data.putOpt("results", results);
                    }
                    sdkRef.get().extendFuncCall(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * An empty module name sends nothing and gets no reply. Otherwise the request comes back with
     * result set to whether the removal succeeded.
     */
    private void removePack(JSONObject data) {
        getAssetPackManager();
        String module = data.optString("module");
        if (!TextUtils.isEmpty(module)) {
            assetPackManager.removePack(module).addOnCompleteListener(task -> {
                try {
                    data.putOpt("result", task.isSuccessful());
                    sdkRef.get().extendFuncCall(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Starts downloads for the named packs and skips empty names, but sends no reply when the task
     * completes. Progress and final states reach the caller only through the listener from
     * registerPackUpdateListener.
     */
    private void fetchPack(JSONObject data) {
        getAssetPackManager();
        JSONArray modules = data.optJSONArray("modules");
        if (modules != null && modules.length() > 0) {
            List<String> versions = new LinkedList<>();
            for (int i = 0; i != modules.length(); i++) {
                String module = modules.optString(i);
                if (!TextUtils.isEmpty(module)) {
                    versions.add(module);
                }
            }

            assetPackManager
                    .fetch(versions)
                    .addOnCompleteListener(
                            task -> {

                            });
        }
    }

    /**
     * Cancellation returns the states synchronously; they are only logged, and no reply goes to
     * the caller.
     */
    private void cancelPack(JSONObject data) {
        getAssetPackManager();
        JSONArray modules = data.optJSONArray("modules");
        if (modules != null && modules.length() > 0) {
            List<String> versions = new LinkedList<>();
            for (int i = 0; i != modules.length(); i++) {
                String module = modules.optString(i);
                if (!TextUtils.isEmpty(module)) {
                    versions.add(module);
                }
            }
            // Request to cancel download of a set of asset packs.
            AssetPackStates cancel = assetPackManager.cancel(versions);
            UniSdkUtils.i(TAG, "cancel: " + cancel);
            UniSdkUtils.i(TAG, "cancel: " + cancel.packStates());

        }
    }

    /**
     * Replies with every pack the manager reports a location for. Each entry holds the map key as
     * its name plus the location fields, with no state data.
     */
    private void getPackLocations(JSONObject data) {
        getAssetPackManager();
        Map<String, AssetPackLocation> assetPackLocations = assetPackManager.getPackLocations();
        try {
            JSONArray results = new JSONArray();
            for (Map.Entry<String, AssetPackLocation> stringAssetPackLocationEntry : assetPackLocations.entrySet()) {
                results.put(getAssetPackStateJson(stringAssetPackLocationEntry.getKey(), null, stringAssetPackLocationEntry.getValue()));
            }
            data.putOpt("results", results);
            sdkRef.get().extendFuncCall(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cellular-data confirmation dialog over the activity in contextRef, which must be
     * an Activity. It replies with the request plus the dialog's resultCode; a failed task sends
     * no reply.
     */
    private void showCellularDataConfirmation(JSONObject data) {
        getAssetPackManager();
        assetPackManager.showConfirmationDialog((Activity) contextRef.get())
                .addOnSuccessListener(new OnSuccessListener<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        try {
                            data.put("resultCode", integer);
                            sdkRef.get().extendFuncCall(data.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Maps a pack error code to its constant name for the errorText field; codes not listed give
     * UNKNOWN.
     */
    private static String errorCodeToText(@AssetPackErrorCode int errorCode) {
        switch (errorCode) {
            case AssetPackErrorCode.ACCESS_DENIED:
                return "ACCESS_DENIED";
            case AssetPackErrorCode.APP_NOT_OWNED:
                return "APP_NOT_OWNED";

            case AssetPackErrorCode.API_NOT_AVAILABLE:
                return "API_NOT_AVAILABLE";

            case AssetPackErrorCode.APP_UNAVAILABLE:

                return "APP_UNAVAILABLE";

            case AssetPackErrorCode.DOWNLOAD_NOT_FOUND:
                return "DOWNLOAD_NOT_FOUND";

            case AssetPackErrorCode.INSUFFICIENT_STORAGE:
                return "INSUFFICIENT_STORAGE";

            case AssetPackErrorCode.INTERNAL_ERROR:
                return "INTERNAL_ERROR";

            case AssetPackErrorCode.INVALID_REQUEST:
                return "INVALID_REQUEST";

            case AssetPackErrorCode.NETWORK_ERROR:
                return "NETWORK_ERROR";

            case AssetPackErrorCode.NETWORK_UNRESTRICTED:
                return "NETWORK_UNRESTRICTED";

            case AssetPackErrorCode.NO_ERROR:
                return "NO_ERROR";

            case AssetPackErrorCode.PACK_UNAVAILABLE:
                return "PACK_UNAVAILABLE";

            case AssetPackErrorCode.PLAY_STORE_NOT_FOUND:
                return "PLAY_STORE_NOT_FOUND";

            default:
                return "UNKNOWN";
        }
    }

    /**
     * Maps the storage method to text for packStorageMethodText; any other value gives UNKNOWN.
     */
    private static String methodToText(@AssetPackStorageMethod int method) {

        switch (method) {

            case AssetPackStorageMethod.STORAGE_FILES:
                return "STORAGE_FILES";
            case AssetPackStorageMethod.APK_ASSETS:
                return "APK_ASSETS";

            default:
                return "UNKNOWN";
        }

    }

    /**
     * The UNKNOWN status maps to UNKNOWN, while values outside the listed cases map to NONE, so
     * the two stay distinguishable in statusText.
     */
    private static String statusToText(@AssetPackStatus int status) {
        switch (status) {
            case AssetPackStatus.CANCELED:
                return "CANCELED";
            case AssetPackStatus.COMPLETED:
                return "COMPLETED";
            case AssetPackStatus.DOWNLOADING:
                return "DOWNLOADING";
            case AssetPackStatus.FAILED:
                return "FAILED";
            case AssetPackStatus.PENDING:
                return "PENDING";
            case AssetPackStatus.TRANSFERRING:
                return "TRANSFERRING";
            case AssetPackStatus.WAITING_FOR_WIFI:
                return "WAITING_FOR_WIFI";
            case AssetPackStatus.NOT_INSTALLED:
                return "NOT_INSTALLED";
            case AssetPackStatus.UNKNOWN:
                return "UNKNOWN";
            default:
                return "NONE";
        }
    }

}
