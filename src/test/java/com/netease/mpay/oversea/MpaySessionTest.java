package com.netease.mpay.oversea;

import static com.netease.mpay.oversea.MpayTestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** mpay session layer: cloud backup/restore and token refresh against a local mpay server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay") // a sandbox of its own: the HttpDNS singletons stay apart from the core tests
public class MpaySessionTest {
    private MpayTestServer server;
    private Activity activity;
    /**
     * The last URL-decoded body per path; a later request to the same path replaces it.
     */
    private final Map<String, String> posted = new HashMap<String, String>();
    private final Map<String, String> replies = new HashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        server = new MpayTestServer((exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            posted.put(path, URLDecoder.decode(body, "UTF-8"));
            // Paths without a reply set get an empty JSON object.
            return replies.getOrDefault(path, "{}");
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.initSdk(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AccountRecord record(String id, LoginType type) {
        AccountRecord record = new AccountRecord();
        record.accountId = id;
        record.loginType = type.getId();
        record.account = id + "@mail";
        return record;
    }

    @Test
    public void backupUploadsEncryptedRecordsAndFreshInstallRestoresThem() throws Exception {
        BindResponse config = new BindResponse();
        // Recovery is on and only GUEST and GOOGLE are allowed, so the FACEBOOK record below is
        // one the config no longer lists.
        config.recoveryAccountList = true;
        config.loginTypes.addAll(Arrays.asList(LoginType.GUEST, LoginType.GOOGLE));
        SdkContext.getSession().setConfig(config);
        SessionStore.getInstance(activity, "g3").saveBindingInfo(new BindingInfo("u1", "key-1"));
        LoginAccount records = LoginAccount.getInstance(activity, "g3");
        records.saveRecord(record("acc-fb", LoginType.FACEBOOK)); // a login type the game no longer allows
        records.saveRecord(record("acc-g", LoginType.GOOGLE));
        records.saveRecord(record("acc-guest", LoginType.GUEST));

        RestoreProxy.getInstance().init(activity, "g3");
        RestoreProxy.getInstance().uploadLoginData();
        assertTrue(idleUntil(() -> !UserDataStore.getInstance(activity, "g3").getUserData().restoreEntries.isEmpty())); // after the upload answered
        String upload = posted.get("/api/users/device_restore/upload");
        // No account id appears in the clear; "acc-g" is also a prefix of "acc-guest", so both ids
        // are covered.
        assertFalse(upload, upload.contains("acc-g"));
        // The value starts 8 characters after "entries=" (the key's length) and ends at the next
        // '&'; all three records are uploaded, FACEBOOK included.
        JSONArray entries = new JSONArray(upload.substring(upload.indexOf("entries=") + 8).split("&")[0]);
        assertEquals(3, entries.length());

        // fresh install: the local records are gone, the server gives the backup back
        activity.getSharedPreferences("netease_mpay_oversea_records_g3", Context.MODE_PRIVATE).edit().clear().commit();
        // The server hands the uploaded entries back unchanged, together with the old and new
        // keys.
        replies.put("/api/users/device_restore", "{\"old_key\":\"k-old\",\"new_key\":\"k-new\",\"entries\":" + entries + "}");
        final RecoveryData[] restored = new RecoveryData[1];
        new RecoveryRequest(activity, "g3", data -> restored[0] = data).execute();
        assertTrue(idleUntil(() -> restored[0] != null));
        // Restore keeps only the types the config allows: the FACEBOOK record is dropped, and
        // guest (type 1) comes before google (type 3).
        assertEquals("[AccountRecord{acc-guest, type 1}, AccountRecord{acc-g, type 3}]",
                LoginAccount.getInstance(activity, "g3").getRecords().toString());
    }

    @Test
    public void tokenRefreshUpdatesTheStoredSession() throws Exception {
        AccountInfo2 account = new AccountInfo2.AccountBuilder("7", "player", null, "Player", null, null, null, null).build();
        account.token = "tok-old";
        account.loginToken = "lt-old";
        account.type = LoginType.GOOGLE;
        LoginService.getInstance(activity, "g1").saveAccount(account);
        // The answer brings a new token and a new login token; minor_status 300 rides along.
        replies.put("/api/users/login/v2/sdk_token", "{\"user\":{\"id\":7,\"token\":\"tok-new\",\"login_token\":\"lt-new\",\"minor_status\":300}}");

        final User[] refreshed = new User[1];
        new TokenRefresher(activity).refresh(new RefreshCallback() {
            public void onSuccess(User user) {
                refreshed[0] = user;
            }

            public void onFailure() {
            }

            public void onLogout() {
            }
        });
        assertTrue(idleUntil(() -> refreshed[0] != null));
        String sent = posted.get("/api/users/login/v2/sdk_token");
        // The refresh sends the stored token and sends the stored loginToken as third_token.
        assertTrue(sent, sent.contains("user_id=7") && sent.contains("token=tok-old") && sent.contains("third_token=lt-old"));
        // The user's token is the new login_token, not the new token.
        assertEquals("lt-new", refreshed[0].token);
        // The login type is kept from the stored account, since the answer names none.
        assertEquals(LoginType.GOOGLE.getServerId(), refreshed[0].loginType);
        AccountInfo2 stored = LoginService.getInstance(activity, "g1").loadAccount(); // a new store: as after a restart
        assertEquals("tok-new", stored.token);
        assertEquals(LoginType.GOOGLE, stored.type);
    }

    @Test
    public void channelCheckerFollowsKeysAndSdks() {
        String[] apiType = new String[1];
        // Without its app id in the metadata, HUAWEI is not supported.
        assertFalse(LoginChannelChecker.isChannelSupported(activity, LoginType.HUAWEI, apiType));
        android.content.pm.ApplicationInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // metaData may be null on a fresh package; a Bundle is created before keys are put.
        Bundle meta = app.metaData == null ? (app.metaData = new Bundle()) : app.metaData;
        meta.putString("com.huawei.hms.client.appid", "hw-1");
        meta.putString("com.netease.mpay.oversea.kakao.AppKey", "kk-1");
        assertTrue(LoginChannelChecker.isChannelSupported(activity, LoginType.HUAWEI, apiType));
        assertFalse(LoginChannelChecker.isChannelSupported(activity, LoginType.KAKAO, apiType)); // key, but no Kakao SDK
        // GUEST needs no key and no SDK.
        assertTrue(LoginChannelChecker.isChannelSupported(activity, LoginType.GUEST, apiType));
    }
}
