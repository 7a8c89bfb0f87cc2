/*
 * Reports whether the current channel has an app store that can show this game, and opens that
 * store's detail page. The hasAppStoreOfChannel call answers through base.extendFuncCall and also
 * saves its JSON parameters (4399 jump key, Lenovo, TapTap, hykb and bilibili values) in fields.
 * jumpToAppStoreDetailOfChannel reads those fields, so a check should run before a jump. Two
 * resolvers find the store: one returns an installed market package for a few channels, the other
 * builds a detail-page URI, while the 4399com channel uses the OperateAction API and answers
 * asynchronously.
 */
package com.netease.ntunisdk.extend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateAction;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAppStoreDetail  implements ExtendFuncManager.ExtendFuncInterface {
  private static final String TAG = "ChannelAppStoreDetail";

  /**
   * Method ids this handler claims; ExtendFuncManager routes both of them to the four-argument
   * extendFunc.
   */
  private static final String[] METHODIS = new String[]{
      "hasAppStoreOfChannel",
      "jumpToAppStoreDetailOfChannel"
  };
  /**
   * Set only by hasAppStoreOfChannel, and passed to OperateAction.perform on a 4399com jump, so it
   * stays null until a check has run.
   */
  private String jumpKeyOf4399com;

  private String lenovoOpenVersionCode = "-1";
  private String lenovoOpenSource = " ";
  private boolean lenovoIsAutoDownLoad = false;
  private String tapTapAppID;
  private boolean isGlobal;
  private String hykbGameID;
  /**
   * True only after the 4399 support listener reported code 0; it lets a 4399com jump proceed,
   * since both resolvers return empty strings for that channel.
   */
  private boolean isSupportOf4399com = false;
  private static final String CLIENT_URI_TAPTAP = "taptap://taptap.cn";
  private static final String CLIENT_URI_TAPTAP_GLOBAL = "tapglobal://taptap.tw";
  private String bilibiliGameID;

  /**
   * Read once when the instance is built, so these hold SdkMgr's channel values from when
   * ExtendFuncManager created the handler, not from call time.
   */
  String channel = SdkMgr.getInst().getChannel();
  String appChannel = SdkMgr.getInst().getAppChannel();
  String packageName;//应用packageName
  String appStorePackageNameOfChannel;//应用市场的packageName
  String appStoreSchemeOfChannel;//应用市场的scheme
  @Override
  public String[] getMethodIds() {
    return METHODIS;
  }

  public void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context, Object... objects) {
  }

  /**
   * Results are written into the caller's jsonObject, so each callback carries the request fields
   * plus result, respCode and respMsg; an exception outside the inner handlers is only printed and
   * sends no callback.
   */
  public void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context) {
    try {
      if ("hasAppStoreOfChannel".equals(methodId)) {
        //动态获取所需参数
        jumpKeyOf4399com = jsonObject.optString("jumpKeyOf4399com");
        // Parameters are captured here and not in the jump call, so a jump builds its link from
        // whatever the latest check supplied.
        lenovoOpenVersionCode = jsonObject.optString("lenovoOpenVersionCode","-1");
        lenovoOpenSource = jsonObject.optString("lenovoOpenSource"," ");
        lenovoIsAutoDownLoad = jsonObject.optBoolean("lenovoIsAutoDownLoad",false);
        tapTapAppID = jsonObject.optString("tapTapAppID");
        isGlobal = jsonObject.optBoolean("isGlobal");
        hykbGameID = jsonObject.optString("hykbGameID");
        bilibiliGameID = jsonObject.optString("bilibiliGameID");

        if("4399com".equals(channel)){
          try {
            // support answers through the listener instead of returning a value, so the callback
            // to the game may come after this method has returned.
            OperateAction.support(jumpKeyOf4399com, new OpeResultListener() {
              @Override
              public void onResult(int code, String msg) {
                UniSdkUtils.d(TAG, "hasAppStoreOfChannel: " + (code == 0));
                UniSdkUtils.d(TAG, "code: " + code);
                UniSdkUtils.d(TAG, "msg: " + msg);
                try {
                  // respCode is SUCCESS in both cases; only result carries whether 4399 supports
                  // the jump.
                  if (code == 0) {
                    isSupportOf4399com = true;
                    jsonObject.put("result", true);
                  } else {
                    isSupportOf4399com = false;
                    jsonObject.put("result", false);
                  }
                  jsonObject.put("respCode", ExtendCode.SUCCESS.getCode());
                  jsonObject.put("respMsg", ExtendCode.SUCCESS.getDescribe());
                  base.extendFuncCall(jsonObject.toString());
                } catch (JSONException e) {
                  throw new RuntimeException(e);
                }
              }
            });
          } catch (Exception e) {
            // If the 4399 call throws, the game still gets a callback, with result false and a
            // SUCCESS respCode.
            UniSdkUtils.d(TAG, "4399 OperateAction.support execute failed ! ! !");
            jsonObject.put("result", false);
            jsonObject.put("respCode", ExtendCode.SUCCESS.getCode());
            jsonObject.put("respMsg", ExtendCode.SUCCESS.getDescribe());
            base.extendFuncCall(jsonObject.toString());
            e.printStackTrace();
          }
        }else {
          UniSdkUtils.d(TAG, "hasAppStoreOfChannel: " + hasAppStoreOfChannel(context));
          jsonObject.put("result", hasAppStoreOfChannel(context));
          jsonObject.put("respCode", ExtendCode.SUCCESS.getCode());
          jsonObject.put("respMsg", ExtendCode.SUCCESS.getDescribe());
          base.extendFuncCall(jsonObject.toString());
        }
      } else if ("jumpToAppStoreDetailOfChannel".equals(methodId)) {
        // respCode is set to SUCCESS before any attempt, so failure callbacks also carry SUCCESS
        // and report the problem only through errorMsg.
        jsonObject.put("respCode", ExtendCode.SUCCESS.getCode());
        jsonObject.put("respMsg", ExtendCode.SUCCESS.getDescribe());

        appStorePackageNameOfChannel = getAppStorePackageNameOfChannel(context);
        appStoreSchemeOfChannel = getAppStoreSchemeOfChannel(context);

        UniSdkUtils.i(TAG, "appStorePackageNameOfChannel = " + appStorePackageNameOfChannel);
        UniSdkUtils.i(TAG, "appStoreSchemeOfChannel = " + appStoreSchemeOfChannel);

        // Proceeds when either resolver found something or an earlier 4399 check succeeded; on
        // huawei, for example, the scheme is always non-empty, so this branch runs even when no
        // market app is installed.
        if (!TextUtils.isEmpty(appStoreSchemeOfChannel) || !TextUtils.isEmpty(appStorePackageNameOfChannel) || isSupportOf4399com) {
          if("4399com".equals(channel)){
            OperateAction.perform(jumpKeyOf4399com);
            return;
          }

          Intent intent = null;
          if ("xiaomi_app".equals(SdkMgr.getInst().getChannel())) {
            intent = context.getPackageManager().getLaunchIntentForPackage("com.xiaomi.market");
          } else if (!TextUtils.isEmpty(appStorePackageNameOfChannel)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(
                appStorePackageNameOfChannel);
          } else {
            Uri uri = Uri.parse(appStoreSchemeOfChannel);
            intent = new Intent(Intent.ACTION_VIEW, uri);
          }

          //联想开平带参数  自动跳转应用详情自动下载
          if("lenovo_open".equals(channel) && lenovoIsAutoDownLoad){
            if(intent != null){
              intent.putExtra("AutoDownload","true");
            }
          }

          try {
            if(intent != null){
              // NEW_TASK is needed because the Context may not be an Activity, and Android
              // requires this flag to start an activity from a non-Activity context.
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
          }catch (ActivityNotFoundException e){
            UniSdkUtils.d(TAG, e.toString());
            jsonObject.put("errorMsg", e.toString());
            base.extendFuncCall(jsonObject.toString());
          }
        } else {
          // Reached when neither resolver found a store and no 4399 check has succeeded.
          jsonObject.put("errorMsg",
              "Currently, the interface does not support the forwarding of the channel packet or the channel store does not exist");
          base.extendFuncCall(jsonObject.toString());
        }


      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Channel has app store or not.
   *
   * @return true: has; false: not.
   */
  private boolean hasAppStoreOfChannel(Context context) {
    appStorePackageNameOfChannel = getAppStorePackageNameOfChannel(context);
    appStoreSchemeOfChannel = getAppStoreSchemeOfChannel(context);

    UniSdkUtils.i(TAG, "appStorePackageNameOfChannel = " + appStorePackageNameOfChannel);
    UniSdkUtils.i(TAG, "appStoreSchemeOfChannel = " + appStoreSchemeOfChannel);

    if (!TextUtils.isEmpty(appStorePackageNameOfChannel)) {
      return true;
    } else {
      if (TextUtils.isEmpty(appStoreSchemeOfChannel)) {
        return false;
      } else {
        Uri uri = Uri.parse(appStoreSchemeOfChannel);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        List<ResolveInfo> activities = context.getPackageManager().
            queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (activities.size() > 0) {
          return true;
        } else {
          return false;
        }
      }
    }
  }

  /**
   * 获取指定渠道的应用市场的packageName
   */
  private String getAppStorePackageNameOfChannel(Context context) {
    packageName = context.getPackageName();

    UniSdkUtils.i(TAG, "channel = " + channel);
    UniSdkUtils.i(TAG, "packageName = " + packageName);

    if ("baidu".equalsIgnoreCase(channel)) {
      if (hasPackageInstalled(context, "com.baidu.appsearch", 1)) {
        return "com.baidu.appsearch";
      }
    }

    if ("uc_platform".equalsIgnoreCase(channel)) {
      if (hasPackageInstalled(context, "cn.ninegame.gamemanager", 1)) {
        return "cn.ninegame.gamemanager";
      }
    }

    if ("360_assistant".equalsIgnoreCase(channel)) {
      if (hasPackageInstalled(context, "com.qihoo.appstore", 1)) {
        return "com.qihoo.appstore";
      }
    }

    if ("myapp".equalsIgnoreCase(channel)) {
      if (hasPackageInstalled(context, "com.tencent.android.qqdownloader", 1)) {
        return "com.tencent.android.qqdownloader";
      }
    }

    return "";
  }

  /**
   * 获取指定渠道的应用市场的schemeId
   */
  private String getAppStoreSchemeOfChannel(Context context) {
    packageName = context.getPackageName();

    UniSdkUtils.i(TAG, "channel = " + channel);
    UniSdkUtils.i(TAG, "appChannel = " + appChannel);
    UniSdkUtils.i(TAG, "packageName = " + packageName);

    if ("xiaomi_app".equalsIgnoreCase(channel)) {
      if (hasPackageInstalled(context, "com.xiaomi.market", 1)) {
        return "market://details?id=" + packageName;
      }
    } else if ("oppo".equalsIgnoreCase(channel)) {
      if (hasPackageInstalled(context, "com.oppo.market", 1)
          || hasPackageInstalled(context, "com.heytap.market", 1)) {
        return "market://details?id=" + packageName;
      }
    } else if ("nearme_vivo".equalsIgnoreCase(channel) || "nearme_vivo2".equals(channel)) {
      return "vivomarket://details?id=" + packageName;
    } else if ("huawei".equalsIgnoreCase(channel)) {
      return "appmarket://details?id=" + packageName;
    } else if ("honor_sdk".equalsIgnoreCase(channel)) {
      return "honormarket://details?id=" + packageName;
    } else if ("bilibili_sdk".equalsIgnoreCase(channel)) {
      return String.format(Locale.US, "bilibili://game_center/detail?id=%s&sourceFrom=2500470014", bilibiliGameID);
    }else if ("lenovo_open".equalsIgnoreCase(channel)) {
      return String.format(Locale.US, "leapp://ptn/appinfo.do?packagename=%s&versioncode=%s&source=%s",
          packageName,"-1".equals(lenovoOpenVersionCode) ? "-1":lenovoOpenVersionCode,
          " ".equals(lenovoOpenSource) ? " ":lenovoOpenSource);
    } else if ("netease".equalsIgnoreCase(channel) && appChannel.contains("taptap")) {
        return String.format(Locale.US, "%s/app?app_id=%s&source=outer|update",
            isGlobal ? CLIENT_URI_TAPTAP_GLOBAL : CLIENT_URI_TAPTAP, tapTapAppID);
    } else if ("netease".equalsIgnoreCase(channel) && appChannel.contains("hykb")) {
      return String.format(Locale.US, "hykb://openTopic?type=gamedetail&gameId=%s", hykbGameID);
    }

    return "";
  }

  /**
   * Checks if package installed.
   *
   * @return true: installed; false: uninstalled.
   */
  private static boolean hasPackageInstalled(Context context, String packageName, int retryCount) {
    PackageInfo info;
    try {
      info = context.getPackageManager().getPackageInfo(packageName,
          PackageManager.GET_META_DATA);

      UniSdkUtils.i(TAG, "hasPackageInstalled, info=" + info);
      return info != null;
    } catch (Exception t) {
      UniSdkUtils.w(TAG, "" + t.getMessage());
      if (retryCount < 3) {
        return hasPackageInstalled(context, packageName, retryCount + 1);
      } else {
        return false;
      }
    }
  }

  @Override
  public void onResume(SdkBase base, Context context) {

  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase base, Context context) {

  }

}
