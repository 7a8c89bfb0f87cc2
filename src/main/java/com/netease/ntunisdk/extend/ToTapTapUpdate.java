/*
 * Sends the player to update the game in the TapTap client, or to a TapTap download page when that
 * client is not installed. extendFunc reads appId and isGlobal from the request JSON, then
 * toTapTapUpdate checks for the matching client package and fires a VIEW intent at either the
 * client's deep link or the web download link. The isGlobal flag picks the package name, the
 * deep-link prefix and the download link together, so one request never mixes the two regions.
 * Failures are logged and swallowed, and nothing is reported back to the caller.
 */
package com.netease.ntunisdk.extend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Locale;

import org.json.JSONObject;

public class ToTapTapUpdate implements ExtendFuncManager.ExtendFuncInterface {

    private static final String TAG = "ToTapTapUpdate";
    /**
     * Returned by getMethodIds; extendFunc compares against the same literal, so both must change
     * together.
     */
    private static final String[] METHODIS = {"toTapTapUpdate"};

    public ToTapTapUpdate() {
    }

    public String[] getMethodIds() {
        return METHODIS;
    }

    /**
     * A missing appId becomes the empty string and a missing isGlobal becomes false, so an
     * incomplete request targets the domestic client. Any exception, including a failed cast when
     * ctx is not an Activity, is caught and printed here.
     */
    public void extendFunc(String methodID, JSONObject obj, SdkBase base, Context ctx) {
        try {
            if ("toTapTapUpdate".equals(methodID)) {
                UniSdkUtils.i(TAG, "toTapTapUpdate");
                toTapTapUpdate(ctx, obj.optString("appId"),obj.optBoolean("isGlobal"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //更新游戏
    private void toTapTapUpdate(Context ctx, String appId,boolean isGlobal) {
        // Both branches cast ctx to Activity, so ctx must be an Activity.
        boolean isTapTapInstalled = isTapTapInstalled(ctx, isGlobal);
        if (isTapTapInstalled){
            //打开Tap Tap
            updateGameInTapTap((Activity)ctx,appId,isGlobal);
        }else{
            UniSdkUtils.i(TAG,"isTapTapInstalled false");
            //下载Tap Tap
            openWebDownloadUrlOfTapTap((Activity) ctx,appId,isGlobal);
        }
    }


    /**
     * 是否安装了TapTap客户端（国内版或国际版）
     *
     * @param ctx context
     * @param isGlobal true 表示检查国际版客户端
     * @return true 表示安装了对应的TapTap客户端
     */
    private boolean isTapTapInstalled(Context ctx,boolean isGlobal) {
        return (isTapClientInstalled(ctx,isGlobal ? PACKAGE_NAME_TAPTAP_GLOBAL : PACKAGE_NAME_TAPTAP, 1));
    }

    /**
     * Looks up the package and retries on any exception until retryCount reaches MAX_RETRY.
     * Starting at 1 with MAX_RETRY 3, a missing package is queried on attempts 1, 2 and 3, and the
     * third failure returns false because 3 < 3 is false. A successful lookup returns true at
     * once.
     */
    private boolean isTapClientInstalled(Context ctx, String pkgName, int retryCount) {
        boolean results = true;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            UniSdkUtils.i(TAG, "hasPackageInstalled, info=" + info);
            results = (info != null);

        } catch (Exception e) {
            results = false;
            UniSdkUtils.w(TAG, "" + e.getMessage());
            if (retryCount < MAX_RETRY) {
                return isTapClientInstalled(ctx, pkgName, ++retryCount);
            }
        }
        return results;
    }

    /**
     * 更新游戏 Tap Tap
     *
     * @param activity context
     * @param appId    游戏ID
     */
    private boolean updateGameInTapTap(Activity activity, String appId, boolean isGlobal) {
        String uriPrefix = isGlobal ? CLIENT_URI_TAPTAP_GLOBAL : CLIENT_URI_TAPTAP;
        return updateGameInTapClient(activity, appId, uriPrefix);
    }

    private boolean updateGameInTapClient(Activity activity, String appId, String urlPrefix) {

        // An empty appId stops here with false, so no deep link is opened.
        if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(urlPrefix)) {
            UniSdkUtils.e(TAG, urlPrefix + "updateGameInTapTap failed");
            return false;
        }
        try {
            // Builds the deep link from the region prefix, followed by the /app path with app_id
            // set to appId and a source parameter. Locale.US keeps the formatting independent of
            // the device locale.
            String uriString = String.format(Locale.US, "%s/app?app_id=%s&source=outer|update",
                    urlPrefix, appId);
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, urlPrefix + "updateGameInTapTap failed");
            return false;
        }
    }

    /**
     * 打开 Web 下载 Tap Tap 的 Url
     *
     * @param activity 打开页面并且携带的 Context
     * @param appId    游戏ID
     */
    private boolean openWebDownloadUrlOfTapTap(Activity activity, String appId, boolean isGlobal) {
        // Appends appId as the subc1 query parameter of the download link chosen by isGlobal. An
        // empty appId still opens the page, with an empty subc1.
        String url = isGlobal
                ? String.format(Locale.US, DEFAULT_CLIENT_DOWNLOAD_URL_TAPTAP_GLOBAL + "?subc1=%s", appId)
                : String.format(Locale.US, DEFAULT_CLIENT_DOWNLOAD_URL_TAPTAP + "?subc1=%s", appId);
        return openWebDownloadUrl(activity, url);
    }

    /**
     * 打开 Web Url
     *
     * @param activity 打开页面并且携带的 Context
     * @param url      打开的url
     */
    private boolean openWebDownloadUrl(Activity activity, String url) {
        // Returns false without launching for a null activity or an empty url. If no app can
        // handle the VIEW intent, startActivity throws, and the method logs and returns false.
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "openWebUrl fail");
            return false;
        }
    }


    @Override
    public void extendFunc(String methodID, JSONObject obj, SdkBase base, Context ctx,
                           Object... objs) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase base, Context ctx) {

    }

    @Override
    public void onResume(SdkBase base, Context ctx) {
    }


    /**
     * Tap Tap 常量
     */
    private static final int MAX_RETRY = 3;
    /**
     * Client package names that isTapTapInstalled checks, domestic first and then global.
     */
    private static final String PACKAGE_NAME_TAPTAP = "com.taptap";
    private static final String PACKAGE_NAME_TAPTAP_GLOBAL = "com.taptap.global";
    private static final String DEFAULT_CLIENT_DOWNLOAD_URL_TAPTAP = "https://l.taptap.cn/5d1NGyET";
    private static final String DEFAULT_CLIENT_DOWNLOAD_URL_TAPTAP_GLOBAL = "https://l.taptap.io/GNYwFaZr";
    /**
     * Deep-link prefixes for the domestic and global clients; updateGameInTapClient appends the
     * /app path to them.
     */
    private static final String CLIENT_URI_TAPTAP = "taptap://taptap.cn";
    private static final String CLIENT_URI_TAPTAP_GLOBAL = "tapglobal://taptap.tw";

}
