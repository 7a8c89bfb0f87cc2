/*
 * Signs out of LINE Game through Trident when the account being logged out used that channel.
 * Every other login type, or an SDK that is not initialized, does nothing. The sign-out result is
 * only logged.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.TridentSDK;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.OverseaLog;

/**
 * 注销时退出第三方渠道的登录（LINE Game 的授权保存在 Trident 里）。
 */
public class ThirdPartyLogout {

    public static void logout(Activity activity, int loginType) {
        // Without the initialized check, calling the AuthManager would go to an SDK that was never
        // set up.
        if (LoginType.LINE_GAME == LoginType.fromId(loginType) && TridentSDK.getInstance().isInitialized()) {
            // Asynchronous: logout returns before the sign-out finishes, and its result changes
            // nothing in the mpay flow.
            AuthManager.getInstance().signOut(new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                @Override
                public void onCallback(Boolean success, com.linecorp.trident.android.binding.Error error) {
                    OverseaLog.debug("Line Game:signOut " + success);
                }
            });
        }
    }
}
