/*
 * Registered under the name unisdk. Starts the SDK manager with the channel class list, copies
 * three string resources into the main channel's properties, then forwards create, resume,
 * restart, activity results and exit to the main channel and each of its sub-channels. On the back
 * key, it notifies the channels directly if the activity is already finishing; otherwise it asks
 * the player first and finishes the activity on OK.
 */
package com.netease.neox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.neox.unisdk.R;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.ArrayList;
import java.util.List;

public class PluginUniSDK extends PluginBase {
    // 主渠道在前; 不在包内的渠道被 SdkMgr 跳过
    static String[] CHANNELS = {
            "com.netease.ntunisdk.SdkGoogleX",
            "com.netease.ntunisdk.SdkExtend",
            "com.netease.ntunisdk.SdkPlayCore",
            "com.netease.ntunisdk.SdkNgplugin",
            "com.netease.ntunisdk.SdkDownload",
            "com.netease.ntunisdk.SdkAppsflyerAd"
    };

    @Override
    public String getName() {
        return "unisdk";
    }

    /**
     * Lists the main channel first, then the sub-channels in the map's iteration order. The list
     * is rebuilt on every call and is empty when there is no main channel, so every forwarded
     * event is then skipped.
     */
    private static List<SdkBase> channels() {
        List<SdkBase> list = new ArrayList<SdkBase>();
        SdkBase main = SdkMgr.getInst();
        if (main != null) {
            list.add(main);
            list.addAll(main.getSdkInstMap().values());
        }
        return list;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        SdkMgr.init(activity, CHANNELS);
        SdkBase main = SdkMgr.getInst();
        // Without a main channel, no properties are set and no channel gets sdkOnCreate.
        if (main == null) {
            return;
        }
        // Set before any sdkOnCreate runs, so channels can read these values during their create
        // step.
        setProp(main, "JF_GAMEID", activity.getString(R.string.nxunisdk_jf_gameid));
        setProp(main, "JF_LOG_KEY", activity.getString(R.string.nxunisdk_jf_log_key));
        setProp(main, "ENGINE_VERSION", activity.getString(R.string.nxunisdk_engine));
        for (SdkBase sdk : channels()) {
            sdk.sdkOnCreate(savedInstanceState);
        }
    }

    /**
     * An empty or missing resource string leaves the property unset instead of storing "".
     */
    private static void setProp(SdkBase sdk, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            sdk.setPropStr(key, value);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnResume();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnRestart();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (SdkBase sdk : channels()) {
            sdk.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    // NeoXClient 先走 Activity.onBackPressed: 已在结束时直接通知渠道, 否则 (任务退到后台) 先问玩家
    @Override
    public void onBackPressed(final Activity activity) {
        if (activity.isFinishing()) {
            exit();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.nxunisdk_title_exit_game)
                .setMessage(R.string.nxunisdk_message_exit_game)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Channels are told to exit before the activity finishes; Cancel only
                        // closes the dialog.
                        exit();
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void exit() {
        for (SdkBase sdk : channels()) {
            sdk.exit();
        }
    }
}
