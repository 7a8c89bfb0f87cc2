/*
 * Starts the SDK by reading a JSON config from the app assets, then building each named channel
 * class by reflection and copying every config key into it as a string property. Channels that
 * report INNER_MODE_SECOND_CHANNEL are collected, and the first other channel becomes the main
 * one. The collected ones are put into the main channel's sdkInstMap under getChannel(). The main
 * channel is then published through getInst() and every channel is initialised, the main one
 * first; the InitCallback set beforehand fires after the last finishInit.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import com.dev.downloader.DownloadManager;
import com.netease.ntunisdk.base.callback.InitCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * UniSDK 入口: 读配置, 创建主渠道与二级渠道并初始化
 */
public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    private static final String BASE_VERSION = "1.6.4.0";

    /**
     * Null until an init call finds a main channel; an init with no main channel leaves it
     * unchanged.
     */
    private static SdkBase inst;
    private static final DLInst dlInst = new DLInst();
    private static InitCallback initCallback;

    public static SdkBase getInst() {
        return inst;
    }

    public static DLInst getDLInst() {
        return dlInst;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }

    public static void setInitCallback(InitCallback callback) {
        initCallback = callback;
    }

    /**
     * @param ctx      游戏 Activity
     * @param channels 渠道类名, 不在包内的跳过; 没有 INNER_MODE_SECOND_CHANNEL 的第一个是主渠道
     */
    public static void init(Context ctx, String... channels) {
        // Set before anything else, so download jobs run through getDLInst() use this Context;
        // before the first init, ctx is null.
        dlInst.ctx = ctx;
        JSONObject config = readConfig(ctx);
        List<SdkBase> created = new ArrayList<>();
        SdkBase main = null;
        for (String name : channels) {
            try {
                // The class needs a public constructor taking a Context and must be an SdkBase; a
                // missing class or constructor, or a failed cast, is caught below, logged and
                // skipped.
                SdkBase sdk = (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(ctx);
                Iterator<String> keys = config.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString hands every value over as text, e.g. a config number 1 reaches the
                    // channel as "1".
                    sdk.setPropStr(key, config.optString(key));
                }
                if (sdk.hasFeature("INNER_MODE_SECOND_CHANNEL")) {
                    created.add(sdk);
                } else if (main == null) {
                    main = sdk;
                } else {
                    UniSdkUtils.w(TAG, "second main channel " + name + " ignored");
                }
            } catch (Throwable t) {
                UniSdkUtils.w(TAG, "channel " + name + " not created: " + t);
            }
        }
        if (main == null) {
            UniSdkUtils.e(TAG, "no main channel");
            return;
        }
        for (SdkBase sdk : created) {
            main.sdkInstMap.put(sdk.getChannel(), sdk);
        }
        // 二级渠道初始化时会读 SdkMgr.getInst(), 先发布
        inst = main;
        // Index 0 makes the main channel the first to get init.
        created.add(0, main);
        // One-element arrays let the anonymous listeners change the count and the result.
        final int[] left = {created.size()};
        final int[] result = {0};
        for (final SdkBase sdk : created) {
            sdk.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    UniSdkUtils.i(TAG, sdk.getChannel() + " finishInit: " + code);
                    if (code != 0) {
                        // Whichever non-zero code arrives last is kept; with codes 0 and 2 the
                        // callback gets 2.
                        result[0] = code;
                    }
                    // Fires only after every created channel has called finishInit, and only if a
                    // callback is set at that moment.
                    if (--left[0] == 0 && initCallback != null) {
                        initCallback.onInitFinished(result[0], "", "");
                    }
                }
            });
        }
    }

    private static JSONObject readConfig(Context ctx) {
        // The two asset names are tried in order and the first that reads and parses wins; if
        // neither does, every channel gets no properties.
        for (String name : new String[]{"ntunisdk_config", "ntunisdk.cfg"}) {
            try {
                InputStream is = ctx.getAssets().open(name);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                is.close();
                return new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                UniSdkUtils.w(TAG, name + " not read: " + e);
            }
        }
        return new JSONObject();
    }

    /**
     * 下载任务入口 (DownFileReader)
     */
    public static class DLInst {
        private Context ctx;

        public void extendFunc(String job) {
            DownloadManager.init(ctx);
            DownloadManager.process(job);
        }
    }
}
