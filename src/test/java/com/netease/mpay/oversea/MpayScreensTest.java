package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.ui.LoginPage2;
import com.netease.mpay.oversea.ui.TransmissionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** mpay login screens: the web page's bridge and its error back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay")
public class MpayScreensTest {

    /** A page answer that is no login result is an error, and the screen's error reaches the caller as a failure. */
    @Test
    public void badWebResultIsAnError() throws Exception {
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // An array so the anonymous callback can record the failure code; 0 means no failure was
        // seen.
        final int[] failure = {0};
        final TransmissionData.LoginData data = new TransmissionData.LoginData(LoginScene.LOGIN, new LoginCallback2() {
            @Override
            public void onFailure(int code, String message, int flag) {
                failure[0] = code;
            }
        });
        // The FlowCallback attached to the data is what turns the page's error into the caller's
        // onFailure and closes the screen.
        final FlowCallback flow = new FlowCallback(screen).attach(data);
        LoginPage2 page = new LoginPage2(screen, false);
        page.setListener(new Listener() {
            @Override
            public void onError(int code, ErrorInfo info) {
                flow.onError(code, info);
            }
        });
        page.createView(R.layout.netease_mpay_oversea__web, null);
        Object bridge = shadowOf((WebView) page.getView().findViewById(R.id.netease_mpay_oversea__webview))
                .getJavascriptInterface("NtMpay");
        // A JSON answer with no user in it, so it is no login result; the caller is expected to
        // get 10001.
        bridge.getClass().getMethod("loginResult", String.class).invoke(bridge, "{\"code\":0}");
        ShadowLooper.idleMainLooper();
        assertEquals(10001, failure[0]);
        assertTrue(screen.isFinishing());
    }

    /**
     * Every LoginPageListener method does nothing; the test overrides only onError.
     */
    static class Listener implements LoginPage2.LoginPageListener {
        public void onBack() { }
        public void onVerify(String info) { }
        public void onSetSpwd(String cipher) { }
        public void onPNLogin(String info) { }
        public void postMsgToNative(String msg) { }
        public void onError(int code, ErrorInfo info) { }
        public void onLoginResult(String currentUrl, LoginInfo info) { }
    }
}
