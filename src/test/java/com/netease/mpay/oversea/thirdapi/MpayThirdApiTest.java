package com.netease.mpay.oversea.thirdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProvider;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.linecorp.trident.android.binding.AuthManager;
import com.netease.mpay.oversea.GenericThirdApi;
import com.netease.mpay.oversea.LoginCallback;
import com.netease.mpay.oversea.LoginChannelChecker;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.api.ApiManager;
import com.netease.onmyoji.Client;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/** mpay's third-party channels as the login page drives them: ThirdApi.login with its callback. */
@RunWith(RobolectricTestRunner.class)
public class MpayThirdApiTest {
    /** the Google account the test's credential provider hands out (none: no account on the device) */
    public static String googleAccount;

    /**
     * The channel callback's outcomes in order; onFailed records only the code.
     */
    private final List<String> results = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() {
        // Static, because the credential provider is built from its class name and has no other
        // path to test state; cleared so no test inherits an account.
        googleAccount = null;
        // Clears the account AuthManager hands out, so a LINE login starts unauthorised.
        AuthManager.getInstance().setDeviceAccount(null, null, null);
        activity = Robolectric.buildActivity(Client.class).create().start().resume().get();
    }

    /**
     * Writes into the app's manifest meta-data, where the channels read ids such as client ids and
     * app ids.
     */
    private void metaData(String key, String value) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    private void login(LoginType type) {
        // A fresh GenericThirdApi per login, so each call reports through its own callback.
        GenericThirdApi api = new GenericThirdApi(type);
        api.callback = new LoginCallback() {
            public void onSuccess(String id, String token, Set<String> features) {
                results.add("ok " + id + " " + token);
            }

            public void onCancel() {
                results.add("cancel");
            }

            public void onClose() {
                results.add("close");
            }

            public void onFailed(int code, String msg) {
                results.add("failed " + code);
            }
        };
        api.login(activity);
    }

    /**
     * Gives background work about 200 ms, idling the main looper each round; it asserts nothing
     * itself.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void googleLogsInThroughTheCredentialApiWithAnAuthorisedAccount() throws Exception {
        assertNotNull(ApiManager.getInstance().getApi("google"));   // registered by the UniSDK Google channel
        metaData("com.netease.mpay.oversea.WEB_CLIENT_ID", "web-client-1");
        // The credential library finds a provider by this meta-data key on a service in the app's
        // package; the value names TestCredentialProvider.
        ServiceInfo provider = new ServiceInfo();
        provider.name = "TestCredentialService";
        provider.packageName = activity.getPackageName();
        provider.metaData = new Bundle();
        provider.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", TestCredentialProvider.class.getName());
        shadowOf(activity.getPackageManager()).addOrUpdateService(provider);
        ShadowServiceManager.setServiceAvailability("credential", false);   // the provider is the Play services one
        assertTrue(LoginChannelChecker.isChannelSupported(activity, LoginType.GOOGLE, new String[]{"sign in"}));

        // Order matters: with no account the first login fails with code 5; once the account is
        // set, the second returns its id and token.
        login(LoginType.GOOGLE);
        idle();
        googleAccount = "g-user-1";
        login(LoginType.GOOGLE);
        idle();
        assertEquals("[failed 5, ok g-user-1 id-token-g-user-1]", results.toString());
    }

    @Test
    public void aChannelWhoseSdkIsAbsentIsNotOffered() throws Exception {
        metaData("com.netease.mpay.oversea.line.game.appid", "line-app-1");
        assertFalse(LoginChannelChecker.isChannelSupported(activity, LoginType.LINE_GAME, new String[0]));  // no LINE SDK
        assertFalse(LoginChannelChecker.isChannelSupported(activity, LoginType.TIKTOK, new String[0]));     // no client key
        assertFalse(LoginChannelChecker.isChannelSupported(activity, LoginType.DMM, new String[]{"dmm_game"}));
        // This login fails at once with -1, so no idle is needed before the assert.
        login(LoginType.FACEBOOK);
        assertEquals("[failed -1]", results.toString());
    }

    private ActivityController<LineGameLoginActivity> startLineGame() {
        login(LoginType.LINE_GAME);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LineGameLoginActivity.class.getName(), started.getComponent().getClassName());
        // Only create(): the LINE screen sets its result and finishes during onCreate.
        return Robolectric.buildActivity(LineGameLoginActivity.class, started).create();
    }

    @Test
    public void lineGameWithAnUnauthorisedTridentEndsWithTheFailureResult() throws Exception {
        metaData("com.netease.mpay.oversea.line.game.appid", "line-app-1");
        LineGameLoginActivity line = startLineGame().get();
        assertTrue(line.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(line).getResultCode());
        // With no authorised account it ends canceled with LOGIN_FAILED, and the callback records
        // failed 101.
        assertEquals(LineGameLoginActivity.LOGIN_FAILED, shadowOf(line).getResultIntent().getIntExtra(LineGameLoginActivity.RESULT_ERROR_CODE, 0));

        // An account with the PROFILE scope makes the next LINE login succeed with that user and
        // token.
        AuthManager.getInstance().setDeviceAccount("line-user-1", "line-token-1", Collections.singleton("PROFILE"));
        line = startLineGame().get();
        assertEquals(Activity.RESULT_OK, shadowOf(line).getResultCode());
        assertEquals("[failed 101, ok line-user-1 line-token-1]", results.toString());
    }

    @Test
    public void tikTokEntryHandsTheAuthCodeToTheWaitingLogin() {
        final List<String> got = new ArrayList<String>();
        TikTokResultHandler waiting = new TikTokResultHandler() {
            public void onAuthCode(String authCode) {
                got.add("code " + authCode);
            }

            public void onError(int code) {
                got.add("error " + code);
            }
        };
        TikTokResultHandler.Holder.getInstance().setHandler(waiting);
        Intent answer = new Intent(activity, TikTokEntryActivity.class)
                .putExtra(TikTokOpenApi.KEY_TYPE, TikTokOpenApi.TYPE_AUTH_RESPONSE)
                .putExtra(TikTokOpenApi.KEY_AUTH_CODE, "auth-code-1");
        // The entry screen passes the auth code to the waiting handler and finishes in onCreate.
        assertTrue(Robolectric.buildActivity(TikTokEntryActivity.class, answer).create().get().isFinishing());
        // Registered again so the second launch has a waiting handler whatever the first delivery
        // did to the holder.
        TikTokResultHandler.Holder.getInstance().setHandler(waiting);
        // An intent with no TikTok extras reaches the handler as onError(-1).
        Robolectric.buildActivity(TikTokEntryActivity.class, new Intent(activity, TikTokEntryActivity.class)).create();
        assertEquals("[code auth-code-1, error -1]", got.toString());
    }

    /** a credential provider of the device, as Google Play services would be, with the test's account */
    public static class TestCredentialProvider implements CredentialProvider {
        /**
         * The provider is built from its class name with a Context, so this constructor must stay.
         */
        public TestCredentialProvider(Context context) {
        }

        public boolean isAvailableOnDevice() {
            return true;
        }

        public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal signal, Executor executor,
                                    CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
            // Results go through the given executor; with no account this is
            // NoCredentialException, which the login reports as failed 5.
            if (googleAccount == null) {
                executor.execute(() -> callback.onError(new NoCredentialException("no account")));
                return;
            }
            // A Google ID token credential whose token is "id-token-" plus the account, e.g.
            // g-user-1 gives id-token-g-user-1.
            Bundle data = new GoogleIdTokenCredential.Builder().setId(googleAccount).setIdToken("id-token-" + googleAccount)
                    .build().getData();
            executor.execute(() -> callback.onResult(new GetCredentialResponse(
                    new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))));
        }

        /**
         * The tests never create or clear credentials, so these stay empty.
         */
        public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal signal, Executor executor,
                                       CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        }

        public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal signal, Executor executor,
                                      CredentialManagerCallback<Void, ClearCredentialException> callback) {
        }
    }
}
