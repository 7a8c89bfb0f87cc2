/*
 * Fetches a protocol JSON file on a fresh thread. Then, on the activity's UI thread, it stores the
 * activity and the parsed file in shared fields and opens a dialog for either the base text or one
 * item. Later calls such as showSubProtocolDialog, isClickProtocolLink and acceptProtocol read
 * those fields, so they only work between a successful fetch and exit, which clears both.
 */
package com.netease.ntunisdk.external.protocol;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;
import com.netease.ntunisdk.external.protocol.data.GlobalInfo;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;
import com.netease.ntunisdk.external.protocol.view.ProtocolDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户协议: 从 COMPACT_URL (或调用方给的地址) 取协议文件, 分页显示.
 * 文件: {"type":3, "global":{"title","confirm","accept","reject"}, "base":{"text":"html"},
 * "items":[{"code","sort","url","text":"html"}]}
 */
public class ProtocolManager {

    private static final String TAG = "UniSDK-protocol";
    private static final String VERSION = "4.8.0";
    /**
     * There is one shared instance, so a second showProtocol replaces the activity and file stored
     * by the first.
     */
    private static final ProtocolManager INSTANCE = new ProtocolManager();

    private Activity mActivity;
    private JSONObject mProtocols;

    public static ProtocolManager getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return VERSION;
    }

    public void showProtocol(Activity activity) {
        showProtocol(activity, "", "");
    }

    /**
     * @param url          协议文件地址, 空时用 COMPACT_URL
     * @param protocolCode 子协议代码, 空时显示总协议
     */
    public void showProtocol(final Activity activity, String url, final String protocolCode) {
        final String src = TextUtils.isEmpty(url) ? SdkMgr.getInst().getPropStr("COMPACT_URL") : url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network read runs off the UI thread; only its result is handed to
                // runOnUiThread, where the dialog is built.
                final JSONObject protocols = fetch(src);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch shows nothing and leaves any earlier stored state as it
                        // was.
                        if (protocols == null) {
                            return;
                        }
                        mActivity = activity;
                        mProtocols = protocols;
                        if (TextUtils.isEmpty(protocolCode)) {
                            showBaseProtocolDialog();
                        } else {
                            showItem(findItem("code", protocolCode));
                        }
                    }
                });
            }
        }).start();
    }

    private static JSONObject fetch(String url) {
        try {
            // A GET with no body and two 5000 ms timeouts; a non-OK code or any read or parse
            // error yields null after a warning.
            UrlResponse response = FetchUrl.fetchUrl(new UrlRequest(UrlMethod.GET, url, null, null, (String) null, 5000, 5000));
            if (UrlResponse.isCodeOK(response.code)) {
                return new JSONObject(new String(response.content, "UTF-8"));
            }
            UniSdkUtils.w(TAG, "protocol file " + url + " code " + response.code);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "protocol file " + url + " not read: " + e);
        }
        return null;
    }

    public int getProtocolType() {
        // Returns 0 before a file is loaded, after exit, or when the file has no type field.
        return mProtocols == null ? 0 : mProtocols.optInt("type", 0);
    }

    public void showBaseProtocolDialog() {
        // Assumes mProtocols is set; called before a fetch or after exit, it throws
        // NullPointerException.
        JSONObject base = mProtocols.optJSONObject("base");
        show("base", base == null ? "" : base.optString("text"), ProtocolDialog.BOTTTOM_TWO_BUTTON);
    }

    public void showSubProtocolDialog(String url) {
        showItem(findItem("url", url));
    }

    public boolean isClickProtocolLink(String url) {
        return findItem("url", url) != null;
    }

    public void acceptProtocol() {
        UniSdkUtils.i(TAG, "protocol accepted");
        exit();
    }

    public void exit() {
        mActivity = null;
        mProtocols = null;
    }

    private JSONObject findItem(String key, String value) {
        // Scans items linearly for the first entry whose field equals value; an empty value never
        // matches, and a missing file or missing items array gives null.
        JSONArray items = mProtocols == null ? null : mProtocols.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && !TextUtils.isEmpty(value) && value.equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    private void showItem(JSONObject item) {
        if (item == null) {
            UniSdkUtils.w(TAG, "no such protocol");
            return;
        }
        // Sub-protocols get the one-button layout with their sort as the label, while the base
        // text uses the two-button layout.
        show(item.optString("sort"), item.optString("text"), ProtocolDialog.BOTTTOM_ONE_BUTTON);
    }

    private void show(String sort, String text, int buttons) {
        ProtocolInfo info = new ProtocolInfo();
        info.sort = sort;
        JSONObject global = mProtocols.optJSONObject("global");
        if (global != null) {
            info.globalInfo = new GlobalInfo();
            info.globalInfo.title = global.optString("title");
            info.globalInfo.confirm = global.optString("confirm");
            info.globalInfo.accept = global.optString("accept");
            info.globalInfo.reject = global.optString("reject");
        }
        // The HTML is parsed once, and the same Spanned feeds both the dialog body and the list of
        // link spans, so span positions refer to the displayed text.
        Spanned content = Html.fromHtml(text);
        ProtocolDialog dialog = new ProtocolDialog(mActivity, info, this);
        dialog.setContentText(content);
        dialog.setUrlSpans(content.getSpans(0, content.length(), URLSpan.class));
        dialog.initDialog(buttons);
        dialog.show();
    }
}
