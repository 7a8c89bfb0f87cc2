package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.netease.neox.TestChannel;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.onmyoji.Client;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** SdkGoogleX as the main channel the Client starts: Play Games sign-in (stand-in), logout, orders to a second channel. */
@RunWith(RobolectricTestRunner.class)
public class SdkGoogleXTest {
    private final List<String> done = new ArrayList<String>();
    private Activity client;
    private SdkBase main;

    @Before
    public void startClient() {
        // The signed-in player is set through a static call, so it is cleared before each Client
        // start. Each test then begins signed out.
        PlayGames.setSignedInPlayer(null, null);
        client = Robolectric.buildActivity(Client.class).create().start().resume().get();
        main = SdkMgr.getInst();
        main.setLoginCallback((code, msg, uid) -> done.add("login " + code + " " + uid));
        main.setLogoutCallback((code, msg, ext) -> done.add("logout " + code));
    }

    /**
     * Login and logout answer through the main looper. Asserting before idling would see no
     * callback.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginWithoutPlayGamesAccountFails() {
        main.login();
        idle();
        // Code 10 with an empty uid prints as "login 10 " plus "", so the string ends in a space.
        assertEquals("[login 10 ]", done.toString());
        assertEquals("not_login", main.getLoginSession());
    }

    @Test
    public void loginOfSignedInPlayerSetsPropsAndLogoutAnswers() {
        PlayGames.setSignedInPlayer(new Player("g123", "Seimei"), "auth-code-1");
        main.login();
        idle();
        assertEquals("[login 0 g123]", done.toString());
        assertEquals("auth-code-1", main.getLoginSession());
        assertEquals("Seimei", main.getPropStr("USR_NAME"));

        main.logout();
        idle();
        assertEquals("[login 0 g123, logout 0]", done.toString());
        // After logout the uid is "" rather than null.
        assertEquals("", main.getLoginUid());
    }

    @Test
    public void checkOrderGoesToTheFirstSecondChannel() {
        OrderInfo order = new OrderInfo();
        TestChannel second = new TestChannel(client);
        // The other channels are kept aside, then the map is emptied so checkOrder finds no second
        // channel.
        List<SdkBase> others = new ArrayList<SdkBase>(main.getSdkInstMap().values());
        main.getSdkInstMap().clear();
        main.checkOrder(order);
        // The same order object is reused below, so the status set here is still on it.
        assertEquals(3, order.getOrderStatus());   // no second channel: answered as failed

        // TestChannel goes in before the others are put back. The test relies on the map keeping
        // that insertion order so TestChannel comes first.
        main.getSdkInstMap().put("test", second);
        for (SdkBase sdk : others) {
            main.getSdkInstMap().put(sdk.getChannel(), sdk);
        }
        main.checkOrder(order);
        assertSame(order, second.checked);
    }
}
