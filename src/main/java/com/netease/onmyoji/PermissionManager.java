/*
 * Runs Android runtime permission requests for storage, accounts, audio, fine and coarse location
 * and camera, and reacts when the user grants or refuses one. A caller's WhenClick passed to
 * request is stored in sMap and wrapped in a ReqPermissionCallBack. startReqPermission stores that
 * callback in sRepPermisstionMap and asks the system, first through an explanation dialog in the
 * storage case. The host activity must pass its permission results to onRequestPermissionsResult,
 * which finds the callback by permission name, runs it, and on refusal shows a dialog offering a
 * retry or the app settings page. Both maps and m_activity are static and keyed by permission
 * string, so only one pending request per permission is tracked.
 */
package com.netease.onmyoji;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionManager {
    /**
     * Request codes sent with each system prompt and settings launch, one per supported
     * permission, so results can be told apart by code.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1001;
    public static final int REQUEST_GET_ACCOUNTS = 1002;
    public static final int REQUEST_RECORD_AUDIO = 1003;
    public static final int REQUEST_ACCESS_FINE_LOCATION = 1004;
    public static final int REQUEST_CAMERA = 1005;
    /**
     * Derived from REQUEST_CAMERA, so it equals 1005 + 1 = 1006 and stays just after the camera
     * code if that one changes.
     */
    public static final int REQUEST_COARSE_LOCATION = REQUEST_CAMERA + 1;
    /**
     * Caller callbacks waiting for a result, keyed by permission name; a second request for the
     * same permission before the first result replaces the earlier entry.
     */
    private static Map<String, WhenClick> sMap = new HashMap<String, WhenClick>();
    /**
     * The most recent activity passed to request or startReqPermission; the dialogs, the retry
     * prompt and the location follow-up all act on it rather than on the context they were given.
     */
    private static Activity m_activity = null;

    public interface WhenClick {
        /**
         * Receives true when the permission was granted and false when it was refused.
         */
        void onClick(boolean result);
    }

    /**
     * Returns true at once when the permission is already held, and then whenClick is never
     * called. Otherwise it returns false and whenClick is called later, from
     * onRequestPermissionsResult, once the user has answered.
     */
    public static boolean request(Activity mActivity, WhenClick whenClick, String permission) {
        m_activity = mActivity;
        boolean isAccess = (ContextCompat.checkSelfPermission(mActivity, permission)
                == PackageManager.PERMISSION_GRANTED);
        if (!isAccess) {
            sMap.put(permission, whenClick);
            ReqPermissionCallBack callBack = new ReqPermissionCallBack() {
                @Override
                public void onResult(String permission, boolean result) {
                    // The WhenClick is looked up by permission instead of captured, so the latest
                    // one registered for this permission is the one notified, and removing it
                    // afterwards means a repeated result calls it only once.
                    WhenClick whenClick = sMap.get(permission);
                    if (whenClick != null) {
                        whenClick.onClick(result);
                        sMap.remove(permission);
                    }
                    // A granted fine location permission starts location updates on the stored
                    // activity, which must be a Client or the cast throws ClassCastException.
                    if (result == true && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                            && m_activity != null) {
                        final Client loadActivity = (Client) m_activity;
                        loadActivity.startUpdatingLocation();
                    }
                }
            };

            // The wrapper callback, not whenClick itself, is what startReqPermission registers, so
            // the sMap lookup and the location step run on every result.
            startReqPermission(m_activity, permission, callBack);
            return false;
        }
        return true;
    }

    /**
     * Only the first entry of permissions and grantResults is examined, which matches the
     * single-permission arrays this class sends. requestCode is used only for logging and for the
     * retry and settings launches in the denial dialog.
     */
    public static void onRequestPermissionsResult(final Context context, int requestCode, String[] permissions,
            int[] grantResults) {
        // The system can deliver empty arrays when the request is interrupted, so there is nothing
        // to report and no dialog is shown.
        if (permissions.length == 0|| grantResults.length == 0) {
            Log.e("NeoX", "onRequestPermissionsResult error permission code:" + requestCode);
            return;
        }
        final String permission = permissions[0];

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // On a grant the callback runs with true and is then removed, so a later result for
            // the same permission finds no entry.
            ReqPermissionCallBack callBack = sRepPermisstionMap.get(permission);
            if (callBack != null) {
                callBack.onResult(permission, true);
                sRepPermisstionMap.remove(permission);
            }
            return;
        }

        // On a refusal the callback runs with false but its entry is kept, so a retry started from
        // the dialog below still reaches it.
        ReqPermissionCallBack denyCallBack = sRepPermisstionMap.get(permission);
        if (denyCallBack != null) {
            denyCallBack.onResult(permission, false);
        }

        // Resource ids are looked up by name at run time; a missing name yields 0, and getString
        // on 0 throws Resources.NotFoundException.
        final int cancelResId = getResId(context, "string", "neox_cancel");
        final int exitResId = getResId(context, "string", "neox_exit");
        String strMsgTip = "";
        String strMsgDeny = "";
        String strTitle = context.getString(getResId(context, "string", "neox_tips"));
        int strBtnSettings_resID;

        // Picks the rationale text (strMsgTip) and the refusal text (strMsgDeny) for each
        // supported permission; fine and coarse location share one pair.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            strMsgTip = context.getString(getResId(context, "string", "neox_permission_tip_msg_write_external"));
            strMsgDeny = context.getString(getResId(context, "string", "neox_permission_deny_msg_write_external"));
        } else if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
            strMsgTip = context.getString(getResId(context, "string", "neox_permission_tip_msg_get_account"));
            strMsgDeny = context.getString(getResId(context, "string", "neox_permission_deny_msg_get_account"));
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            strMsgTip = context.getString(getResId(context, "string", "neox_permission_tip_msg_record_audio"));
            strMsgDeny = context.getString(getResId(context, "string", "neox_permission_deny_msg_record_audio"));
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            strMsgTip = context.getString(getResId(context, "string", "neox_permission_tip_msg_get_location"));
            strMsgDeny = context.getString(getResId(context, "string", "neox_permission_deny_msg_get_location"));
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            strMsgTip = context.getString(getResId(context, "string", "neox_permission_tip_msg_camera"));
            strMsgDeny = context.getString(getResId(context, "string", "neox_permission_deny_msg_camera"));
        } else {
            // Any other permission has already had its callback run above, so the method simply
            // returns without a dialog.
            Log.e("NeoX", "onRequestPermissionsResult not ShowDialog:" + permission);
            return;
        }
        // Ends the whole process; used only for the storage permission further down.
        DialogInterface.OnClickListener listenerExit = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        };
        DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        AlertDialog.Builder stDialog = null;
        // shouldShowRequestPermissionRationale is true after a plain refusal, when the system can
        // still prompt, so the button asks again with the same request code. When it is false, for
        // example after the user chose not to be asked again, the only way back is the settings
        // page.
        if (ActivityCompat.shouldShowRequestPermissionRationale(m_activity, permission)) {
            strBtnSettings_resID = getResId(context, "string", "neox_resettings");
            stDialog = new AlertDialog.Builder(context).setTitle(strTitle).setMessage(strMsgTip)
                    .setPositiveButton(strBtnSettings_resID, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] permissionsToRequest = new String[1];
                            permissionsToRequest[0] = permission;
                            ActivityCompat.requestPermissions(m_activity, permissionsToRequest, requestCode);
                        }
                    });
        } else {
            strBtnSettings_resID = getResId(context, "string", "neox_settings");
            stDialog = new AlertDialog.Builder(context).setTitle(strTitle).setMessage(strMsgDeny)
                    .setPositiveButton(strBtnSettings_resID, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toSettingPage(m_activity, requestCode);
                        }
                    });
        }

        // Storage is treated as required: both the negative button and a back-key cancel exit the
        // process, while every other permission only closes the dialog.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    System.exit(0);
                }
            };

            stDialog.setNegativeButton(exitResId, listenerExit);
            stDialog.setOnCancelListener(cancelListener);
        } else {
            stDialog.setNegativeButton(cancelResId, listenerCancel);
        }

        AlertDialog m_alertDialog = stDialog.create();
        // Touches outside the dialog are ignored, so the user must pick one of the buttons or
        // press back.
        m_alertDialog.setCanceledOnTouchOutside(false);
        m_alertDialog.show();
    }

    /**
     * Looks up a resource id by name and type in the app's own package, for example ("string",
     * "neox_tips"), and returns 0 when no such resource exists.
     */
    private static int getResId(Context mContext, String defType, String name) {
        return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
    }

    /**
     * Opens the system details screen for this app, where the user can switch permissions on by
     * hand; the request code returns to the activity's onActivityResult, not to
     * onRequestPermissionsResult.
     */
    private static void toSettingPage(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException. A permission outside
     * the six handled ones leaves strMsg empty, so an empty toast is shown.
     */
    public static void showToast(Context context, String permission) {
        String strMsg = "";
        Activity activity = (Activity) context;

        boolean isShowDialog = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        String strTitle = context.getString(getResId(context, "string", "neox_permission_deny_title"));
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_write_external"));
        } else if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_get_account"));
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_record_audio"));
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_get_location"));
        } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_get_location"));
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_camera"));
        }

        Toast.makeText(activity, strMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a dialog that can't be dismissed and explains that a permission was refused; the
     * context must be an Activity. The single button either asks the system again, with request
     * code 0, when a rationale may be shown, or opens the settings page with that permission's own
     * request code.
     */
    public static void showDialog(final Context context, final String permission) {
        final boolean isShowDialog =
                ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);

        String strMsg = "";
        String strTitle = context.getString(getResId(context, "string", "neox_permission_deny_title"));
        // The storage case keeps this confirm label; every other case below swaps in the settings
        // label.
        int strBtnSettings_resID = getResId(context, "string", "neox_confirm");

        DialogInterface.OnClickListener listener = null;
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_write_external"));

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isShowDialog) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions((Activity) context, permissions, 0);
                    } else {
                        PermissionManager.toSettingPage((Activity) context, REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                }
            };
        } else if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_get_account"));
            strBtnSettings_resID = getResId(context, "string", "neox_settings");

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For accounts the button opens settings only when the system will no longer
                    // prompt, and in both cases the process then exits with status 1.
                    if (!isShowDialog) {
                        PermissionManager.toSettingPage((Activity) context, REQUEST_GET_ACCOUNTS);
                    }
                    System.exit(1);
                }
            };
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_record_audio"));
            strBtnSettings_resID = getResId(context, "string", "neox_settings");

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isShowDialog) {
                        String[] permissions = {Manifest.permission.RECORD_AUDIO};
                        ActivityCompat.requestPermissions((Activity) context, permissions, 0);
                    } else {
                        PermissionManager.toSettingPage((Activity) context, REQUEST_RECORD_AUDIO);
                    }
                }
            };
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_get_location"));
            strBtnSettings_resID = getResId(context, "string", "neox_settings");

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isShowDialog) {
                        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                        ActivityCompat.requestPermissions((Activity) context, permissions, 0);
                    } else {
                        PermissionManager.toSettingPage((Activity) context, REQUEST_ACCESS_FINE_LOCATION);
                    }
                }
            };
        } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_get_location"));
            strBtnSettings_resID = getResId(context, "string", "neox_settings");

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isShowDialog) {
                        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
                        ActivityCompat.requestPermissions((Activity) context, permissions, 0);
                    } else {
                        PermissionManager.toSettingPage((Activity) context, REQUEST_COARSE_LOCATION);
                    }
                }
            };
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_camera"));
            strBtnSettings_resID = getResId(context, "string", "neox_settings");

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isShowDialog) {
                        String[] permissions = {Manifest.permission.CAMERA};
                        ActivityCompat.requestPermissions((Activity) context, permissions, 0);
                    } else {
                        PermissionManager.toSettingPage((Activity) context, REQUEST_CAMERA);
                    }
                }
            };
        }

        // For a permission outside the handled ones, listener stays null and strMsg empty, so the
        // dialog shows no message and its button only closes it.
        AlertDialog.Builder stDialog = null;
        stDialog = new AlertDialog.Builder(context).setTitle(strTitle).setMessage(strMsg).setCancelable(false)
                .setPositiveButton(strBtnSettings_resID, listener);
        AlertDialog m_alertDialog = stDialog.create();
        // The dialog is made non-cancelable on both the builder and the built dialog, and outside
        // touches are ignored too, so the button is the only way out.
        m_alertDialog.setCancelable(false);
        m_alertDialog.setCanceledOnTouchOutside(false);
        m_alertDialog.show();
    }

    /**
     * Pending result callbacks keyed by permission name, filled by startReqPermission and read by
     * onRequestPermissionsResult.
     */
    private static Map<String, ReqPermissionCallBack> sRepPermisstionMap = new HashMap<String, ReqPermissionCallBack>();
    private static Context m_context1 = null;

    public interface ReqPermissionCallBack {
        void onResult(String permission, boolean result);
    }

    /**
     * Asks for one permission and registers callback to receive the answer through
     * onRequestPermissionsResult. context must be an Activity, and it also replaces m_activity. A
     * permission outside the handled six gets request code 0 and an empty message.
     */
    public static void startReqPermission(Context context, final String permission, final ReqPermissionCallBack callback) {
        m_context1 = context;
        m_activity = (Activity) context;
        String strMsg = "";
        String strTitle = context.getString(getResId(context, "string", "neox_permission_deny_title"));
        int strBtnSettings_resID = getResId(context, "string", "neox_confirm");
        final int requestCode;

        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_write_external"));
            requestCode = REQUEST_WRITE_EXTERNAL_STORAGE;
        } else if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_get_account"));
            requestCode = REQUEST_GET_ACCOUNTS;
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_record_audio"));
            requestCode = REQUEST_RECORD_AUDIO;
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_get_location"));
            requestCode = REQUEST_ACCESS_FINE_LOCATION;
        } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_get_location"));
            requestCode = REQUEST_COARSE_LOCATION;
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            strMsg = context.getString(getResId(context, "string", "neox_permission_deny_msg_camera"));
            requestCode = REQUEST_CAMERA;
        } else {
            requestCode = 0;
        }

        // The callback is stored before the system is asked, so it is already in place when
        // onRequestPermissionsResult runs; a later call for the same permission replaces it.
        sRepPermisstionMap.put(permission, callback);

        // For storage the system prompt is shown only after the user confirms an explanation
        // dialog that can't be dismissed; every other permission goes straight to the system
        // prompt.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] permissions = {permission};
                    ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
                }
            };
            AlertDialog.Builder stDialog = null;
            stDialog = new AlertDialog.Builder(context).setTitle(strTitle).setMessage(strMsg).setCancelable(false)
                    .setPositiveButton(strBtnSettings_resID, listener);
            AlertDialog m_alertDialog = stDialog.create();
            m_alertDialog.setCancelable(false);
            m_alertDialog.setCanceledOnTouchOutside(false);
            m_alertDialog.show();
            return;
        }
        // Uses the request code chosen above, so the result can be told apart by code.
        String[] permissions = {permission};
        ActivityCompat.requestPermissions(m_activity, permissions, requestCode);
    }
}
