package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.ui.LoginPage2;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.NtSdkTagParser;
import com.netease.mpay.oversea.widget.TagStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** mpay login screens: the caller's launch, the web page's bridge, the result back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay")
public class MpayScreensTest {

    /** The caller launches; the data crosses a Parcel to the screen; the web page logs in; the caller gets the result. */
    @Test
    public void launchedLoginReportsTheWebResultToTheCaller() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final List<LoginInfo> results = new ArrayList<>();
        LoginLauncher.launch(caller, new TransmissionData.LoginData(LoginScene.LOGIN, new LoginCallback2() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                results.add(loginInfo);
            }
        }).withLoginType(LoginType.GUEST));

        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.netease.mpay.oversea.MpayActivity", intent.getComponent().getClassName());
        assertEquals(LoginType.GUEST.getId(), intent.getIntExtra("launch_type", -1));
        Parcel parcel = Parcel.obtain();
        intent.getBundleExtra("data").getParcelable("data", TransmissionData.LoginData.class).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final TransmissionData.LoginData data = TransmissionData.LoginData.CREATOR.createFromParcel(parcel);
        assertEquals(LoginType.GUEST, data.getPendingType());

        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final FlowCallback flow = new FlowCallback(screen);
        LoginPage2 page = new LoginPage2(screen, false);
        page.loadUrl("http://127.0.0.1:1/login");
        page.setListener(new Listener() {
            @Override
            public void onLoginResult(String currentUrl, LoginInfo info) {
                flow.dispatch(new FlowCallback.LoginSuccessEvent(data.scene, String.valueOf(info.id), info), data.getCallbackKey());
            }
        });
        page.createView(R.layout.netease_mpay_oversea__web, null);
        Object bridge = shadowOf((WebView) page.getView().findViewById(R.id.netease_mpay_oversea__webview))
                .getJavascriptInterface("NtMpay");
        Method loginResult = bridge.getClass().getMethod("loginResult", String.class);
        loginResult.invoke(bridge, "{\"user\":{\"id\":7,\"token\":\"tk\",\"login_types\":[1]}}");
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        assertEquals("tk", results.get(0).token);
        assertTrue(screen.isFinishing());
        assertEquals(FlowCallback.ResultCode.LOGIN_SUCCESS.ordinal(),
                shadowOf(screen).getResultIntent().getIntExtra("result_code", -1));
    }

    /** A page answer that is no login result is an error, and the screen's error reaches the caller as a failure. */
    @Test
    public void badWebResultIsAnError() throws Exception {
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] failure = {0};
        final TransmissionData.LoginData data = new TransmissionData.LoginData(LoginScene.LOGIN, new LoginCallback2() {
            @Override
            public void onFailure(int code, String message, int flag) {
                failure[0] = code;
            }
        });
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
        bridge.getClass().getMethod("loginResult", String.class).invoke(bridge, "{\"code\":0}");
        ShadowLooper.idleMainLooper();
        assertEquals(10001, failure[0]);
        assertTrue(screen.isFinishing());
    }

    /** The privacy text's <ntsdk> tags: a protocol tag opens the protocol, an outlink goes to the out-link hook. */
    @Test
    public void ntsdkTagsGoToTheirHooks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView tv = new TextView(activity);
        final List<String> calls = new ArrayList<>();
        NtSdkTagParser.RichTextView rich = new NtSdkTagParser.RichTextView(tv, new NtSdkTagParser.OnInnerSpanClickListener() {
            @Override
            public void onOpenProtocol(String text, String url, String protocolCode) {
                calls.add("protocol " + text + " " + url);
            }

            @Override
            public boolean onOutLinkClicked(String url, String serviceTerms, String protocolCode) {
                calls.add("outlink " + url);
                return true;
            }
        });
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(
                "Read <ntsdk href=\"http://t/p\" action=\"protocol\">terms</ntsdk> and <ntsdk href=\"http://t/o\" action=\"outlink\" color=\"ff0000\">policy</ntsdk>."),
                TagStyle.of(activity), rich);

        assertEquals("Read terms and policy.", tv.getText().toString());
        ClickableSpan[] spans = new SpannableString(tv.getText()).getSpans(0, tv.getText().length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            span.onClick(tv);
        }
        assertEquals("protocol terms http://t/p", calls.get(0));
        assertEquals("outlink http://t/o", calls.get(1));
    }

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
