/*
 * Static helpers that gate and start FloatingButtonService and ask the user once for overlay
 * permission. shouldReqPermission reports whether no answer has been stored yet. It also creates
 * the shared preferences that the dialog buttons in reqPermission write to, so it must run before
 * reqPermission. Agreeing opens the system overlay settings screen for result, and
 * onActivityResult fires the saved Callback when it receives REQ_CODE. Cancelling or rejecting the
 * dialog fires that Callback directly. startSingle and stop use the static sIntent so the service
 * is started at most once until it is stopped.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

class FloatingButtonUtil {

    /**
     * Non-null while the service counts as started; startSingle sets it and stop clears it.
     */
    private static Intent sIntent;
    private static final String TAG = "FloatingButtonUtil";
    private static SharedPreferences sharedPreferences;
    private static Callback sCallback;
    /**
     * The mask keeps the request code within 0..65535 and non-negative, even if Math.abs returns a
     * negative value.
     */
    private static final int REQ_CODE = Math.abs(TAG.hashCode()) & 0xffff;

    private static final int STATE_NULL = 0;
    private static final int STATE_AGREE = 1;
    private static final int STATE_REJECT = 2;


    static void startSingle(Context context) {
        // 当不可使用悬浮按钮时，不用启动
        if (!canShowFloatBtn(context)) {
            return;
        }

        if (sIntent == null) {
            sIntent = new Intent(context, FloatingButtonService.class);
            context.startService(sIntent);
        }
    }

    static void stop(Context context) {
        if (sIntent != null) {
            context.stopService(sIntent);
            sIntent = null;
        }
    }

    private static boolean isOppoR9s() {
        // Excludes one device, matched by a lowercase model substring and by brand.
        return Build.MODEL.toLowerCase().contains("r9s")
                && "OPPO".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * True only if the manifest requests SYSTEM_ALERT_WINDOW and the device is not the excluded
     * one. Any lookup failure yields false. This checks the declaration, not whether the user has
     * granted it.
     */
    static boolean hasFloatingPermission(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                        return !isOppoR9s();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static boolean canShowFloatBtn(Context context) {
        // Checks the runtime grant rather than the manifest; below M it is always true.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }

    static boolean shouldReqPermission(Context context) {
        // 已同意或已拒绝过，则视为不需要再请求权限
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        }

        // Any stored state, agree or reject, means the prompt is not offered again.
        return sharedPreferences.getInt("state", STATE_NULL) == STATE_NULL;
    }

    private static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(
                name,
                "string",
                context.getPackageName());
    }

    static void reqPermission(final Activity context, Callback callback) {
        sCallback = callback;
        new AlertDialog.Builder(context)
                .setMessage(getStringId(context, "unishare_compat_float_message"))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (sCallback != null) {
                            sCallback.done();
                        }
                    }
                })
                .setPositiveButton(getStringId(context, "unishare_compat_float_agree"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The answer is saved with a synchronous commit before the
                                // settings screen opens, so the prompt is not shown again even if
                                // the user then leaves overlays off.
                                sharedPreferences.edit().putInt("state", STATE_AGREE).commit();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + context.getPackageName()));
                                context.startActivityForResult(intent, REQ_CODE);
                            }
                        })
                .setNegativeButton(getStringId(context, "unishare_compat_float_reject"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sharedPreferences.edit().putInt("state", STATE_REJECT).commit();
                                if (sCallback != null) {
                                    sCallback.done();
                                }
                            }
                        })
                .create()
                .show();
    }

    static interface Callback {
        void done();
    }

    static void onActivityResult(int requestCode) {
        // Results with other request codes are ignored, so the callback fires only for this
        // settings request.
        if (REQ_CODE == requestCode) {
            if (sCallback != null) {
                sCallback.done();
            }
        }
    }
}
