/*
 * Registers a "download" second channel with no payment and no login. init reports success and
 * then calls DownFileReader.copy with the context. extendFunc answers only the methodId
 * testOrbitV3, by calling DownFileReader.show.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.dev.fileread.DownFileReader;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public class SdkDownload extends SdkBase{

    public SdkDownload(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public void checkOrder(OrderInfo arg0) {
    }
    @Override
    public String getChannel() {
        return "download";
    }
    @Override
    public String getLoginUid() {
        return null;
    }
    @Override
    public String getLoginSession() {
        return null;
    }
    @Override
    public String getSDKVersion() {
        return "3.11.4";
    }
    @Override
    public void init(OnFinishInitListener l) {
        // finishInit(0) runs before the copy, so the caller already sees init as done whatever the
        // copy then does.
        if (l != null) {
            l.finishInit(0);
        }
        if (myCtx != null) {
            DownFileReader.copy(myCtx);
        }
    }
    @Override
    public void login() {
    }
    @Override
    public void logout() {
    }
    @Override
    public void openManager() {
    }
    @Override
    public void upLoadUserInfo() {
    }

    @Override
    protected String getUniSDKVersion() {
        // Same as getSDKVersion, "3.11.4".
        return getSDKVersion();
    }

    @Override
    public void extendFunc(String arg0) {
        try {
            // Invalid JSON and any other methodId produce no reply; parse errors are only printed.
            JSONObject jobj = new JSONObject(arg0);
            String methodId = jobj.optString("methodId");
            if (TextUtils.equals(methodId, "testOrbitV3")) {
                DownFileReader.show(myCtx, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
