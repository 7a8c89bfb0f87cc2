package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** mpay's encrypted account store: what is saved is found again by a new instance, and is not stored in clear. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay") // a sandbox of its own: the HttpDNS singletons stay apart from the core tests
public class MpayStoreTest {
    /**
     * Application context from Robolectric; its SharedPreferences last only for this test's
     * sandbox.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accountIsStoredEncryptedPerGame() {
        AccountInfo3 bind = new AccountInfo3("bind@x", LoginType.GOOGLE);
        AccountInfo2 account = new AccountInfo2.AccountBuilder("u1", "player", "ticket-1", "Player One", "sess-1",
                "detail", new ArrayList<LoginType>(Arrays.asList(LoginType.GUEST, LoginType.GOOGLE)), bind)
                .withEmail("a@b.c").withFlags(3).build();
        account.token = "tok-1";
        LoginService.getInstance(context, "g1").saveAccount(account);

        // The store file for game g1. The token must not appear anywhere in its values as plain
        // text.
        SharedPreferences raw = context.getSharedPreferences("netease_mpay_oversea_login_g1", Context.MODE_PRIVATE);
        assertFalse(raw.getAll().toString().contains("tok-1"));

        // Read back through getInstance again. The restored account is marked fromCache.
        AccountInfo2 restored = LoginService.getInstance(context, "g1").loadAccount();
        assertEquals("tok-1", restored.token);
        assertTrue(restored.fromCache && restored.isValid());
        // Another game id finds no account, because accounts are kept per game.
        assertNull(LoginService.getInstance(context, "other-game").loadAccount());
    }
}
