/*
 * Acts as a channel plugin with no login or payment of its own, and passes lifecycle events and
 * JSON extension calls to three function modules. init() creates every module, sets the init flag
 * and reports success. Resume, activity-result, exit and extendFunc calls reach the modules only
 * after that flag is set. The modules always run in array order, and one shared JSON object is
 * parsed per call.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.func.FuncAssetPack;
import com.netease.ntunisdk.func.FuncInAppUpdate;
import com.netease.ntunisdk.func.FuncInterface;
import com.netease.ntunisdk.func.FuncReview;

import java.util.Arrays;

import org.json.JSONObject;

public class SdkPlayCore extends SdkBase {
    private static final String TAG = "SdkPlayCore";
    private static final String CHANNEL = "play_core";
    private static final String VER = "2.1.0";

    /**
     * Set only after every module's onCreate returns, so a throwing onCreate leaves every later
     * forwarding call disabled.
     */
    private boolean init = false;
    /**
     * Fixed order of dispatch: review, asset pack, then in-app update, for every forwarded call.
     */
    private final FuncInterface[] funcImplementations = {
            new FuncReview(),
            new FuncAssetPack(),
            new FuncInAppUpdate()
    };

    public SdkPlayCore(Context ctx) {
        super(ctx);
        // Marks this plugin as a secondary channel without payment.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return  getSDKVersion();
    }

    @Override
    public String getLoginUid() {
        // No account exists in this channel, so uid and session are always null.
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Modules are created before the flag flips, so no forwarded call can reach a module that
        // has not been created.
        for (FuncInterface fi : funcImplementations) {
            fi.onCreate(this, this.myCtx);
        }
        init = true;
        SdkMgr.getInst().setPropInt("PLAY_CORE_ENABLE", 1);
        if (listener != null) {
            // Always reports code 0, as no step here signals failure.
            listener.finishInit(0);
        }
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void sdkOnResume() {
        if (init) {
            for (FuncInterface fi : funcImplementations) {
                fi.onResume();
            }
        }
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (init) {
            for (FuncInterface fi : funcImplementations) {
                fi.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void exit() {
        // Modules are destroyed only if they were created, and this happens before the base exit
        // runs.
        if (init) {
            for (FuncInterface fi : funcImplementations) {
                fi.onDestroy();
            }
        }
        super.exit();
    }

    @Override
    public void extendFunc(String ejson) {
        UniSdkUtils.i(TAG, "extendFunc: " + ejson);
        if (!init) {
            UniSdkUtils.w(TAG, "sdk not init, will not exec.");
            return;
        }
        try {
            // Parsed once and shared by all modules. Malformed JSON throws here, is printed, and
            // no module is called.
            JSONObject eo = new JSONObject(ejson);
            for (FuncInterface fi : funcImplementations) {
                // An exception from one module skips the modules after it in the array.
                fi.extendFunc(eo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void extendFunc(String ejson, Object... args) {
        UniSdkUtils.i(TAG, "extendFunc: " + ejson + ", " + Arrays.toString(args));
        if (!init) {
            UniSdkUtils.w(TAG, "sdk not init, will not exec.");
            return;
        }
        try {
            JSONObject eo = new JSONObject(ejson);
            for (FuncInterface fi : funcImplementations) {
                // Same dispatch as the single-argument form, but the varargs are passed through
                // unchanged.
                fi.extendFunc(eo, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
