/*
 * Sets up the plugin manager for the "channel_ngplugin" channel at init. It picks a text server
 * flag from the debug state, the main channel name or the OVERSEA_CHANNEL property, lets a
 * non-empty DYNAMIC_TEXT_DOMAIN override it, and passes the flag on as text and, when numeric, as
 * the publish area. Debug comes from setDebugMode or from a marker file on external storage.
 * Login, order and account calls are empty stubs, and extendFunc only forwards "updateConfig" to
 * PluginManager.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SdkNgplugin extends SdkBase {

    private static final String TAG = "UniSDK Ngplugin";

    public static final String VERSION = "1.7.0";

    // channel
    private static final String CHANNEL = "channel_ngplugin";

    private static final String DYNAMIC_TEXT_DOMAIN = "DYNAMIC_TEXT_DOMAIN";


    // 是否是debug适配环境
    private boolean selfDebugMode = false;

    public SdkNgplugin(Context context) {
        super(context);

        // Both inner-mode keys are set as boolean features here in the constructor.
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        this.setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return VERSION;
    }

    @Override
    public void setDebugMode(boolean mode) {
        super.setDebugMode(mode);
        // Kept so init can combine it with the file check; it only has an effect if set before
        // init runs.
        this.selfDebugMode = mode;
    }

    @Override
    public void init(OnFinishInitListener initListener) {
        boolean debugMode = selfDebugMode || isDebug();
        UniSdkUtils.d(TAG, "selfDebugMode: " + debugMode);

        String mainChannel = SdkMgr.getInst().getChannel();
        String dyncChannel = SdkMgr.getInst().getPropStr(DYNAMIC_TEXT_DOMAIN, "");

        String ngpServerFlag;

        PluginLogger.setDebug(debugMode);

        if (debugMode) {
            ngpServerFlag = "10";
        } else {
            // The "netease_global" test must come first because such names also contain "netease":
            // "netease_global_x" gives "9", "netease_y" gives "8", and any other name takes the
            // OVERSEA_CHANNEL property. Debug mode gives "10" without looking at the channel.
            if (mainChannel.contains("netease_global")) {
                ngpServerFlag = "9";
            } else if (mainChannel.contains("netease")) {
                ngpServerFlag = "8";
            } else {
                ngpServerFlag = SdkMgr.getInst().getPropStr("OVERSEA_CHANNEL");
            }
        }

        // A non-empty DYNAMIC_TEXT_DOMAIN replaces whatever was chosen above, including the debug
        // value.
        if (!TextUtils.isEmpty(dyncChannel)) {
            ngpServerFlag = dyncChannel;
        }

        PluginManager.setTextServerFlag(myCtx, ngpServerFlag);

        try {
            // A flag that isn't a decimal int, such as an empty string, sets the publish area to
            // -1, while the text flag above keeps the raw value.
            int publishAreaFlag = Integer.parseInt(ngpServerFlag);
            PluginManager.setPublishArea(publishAreaFlag);
        } catch (Exception e) {
            PluginManager.setPublishArea(-1);
        }
        UniSdkUtils.d(TAG, "set ngplugin server flag: " + ngpServerFlag);

        initListener.finishInit(0);
    }

    @Override
    public void login() {

    }

    @Override
    public String getLoginSession() {
        // Both session and uid stay null here because login does nothing.
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void checkOrder(OrderInfo info) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void extendFunc(String jsonObjectStr) {
        try {
            JSONObject jsObj = new JSONObject(jsonObjectStr);
            String methodId = jsObj.optString("methodId");
            UniSdkUtils.i(TAG, "extendFunc:" + methodId);

            // Only the exact, case-sensitive "updateConfig" is acted on; other methodIds are just
            // logged, and JSON or null-pointer failures are only logged at debug level.
            if ("updateConfig".equals(methodId)) {
                PluginManager.updateConfig(jsObj);
            }

        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());

        } catch (NullPointerException e) {
            UniSdkUtils.d(TAG, "extendFunc NullPointerException:" + e.getMessage());
        }
    }


    /**
     * 通过外部文件是否存在控制debug模式
     */
    private static boolean isDebug() {
        try {
            // True only when external storage is mounted and .data/ntUniSDK/ngplugin/debug_log
            // exists under its root; any exception counts as false.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File debugFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".data"
                        + File.separator + "ntUniSDK" + File.separator + "ngplugin" + File.separator + "debug_log");
                return debugFile.exists();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
