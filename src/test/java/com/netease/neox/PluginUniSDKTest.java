package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.GameManager;
import android.os.IInterface;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.callback.ExtendFuncCallback;
import com.netease.ntunisdk.base.callback.InitCallback;
import com.netease.onmyoji.Client;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.List;

/** UniSDK started by Client through PluginUniSDK, and SdkExtend's extend functions as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginUniSDKTest {
    /**
     * Cleared only before the extend calls that check them; the Client's start-up answers are
     * never in this list.
     */
    private final List<String> inits = new ArrayList<String>();
    private final List<JSONObject> results = new ArrayList<JSONObject>();
    private Activity client;

    @Before
    @SuppressWarnings("unchecked")
    public void startClient() throws Exception {
        // the device's game service, in performance mode
        Class<?> service = Class.forName("android.app.IGameManagerService");
        // Only getGameMode gets an answer. Every other method returns null, and a null return for
        // a primitive return type throws when unboxed.
        Object gameService = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> "getGameMode".equals(method.getName()) ? GameManager.GAME_MODE_PERFORMANCE : null);
        // Registered before the Client is built below, so any lookup of the "game" service during
        // start-up finds this proxy.
        ShadowServiceManager.addBinderService("game", (Class<? extends IInterface>) service, (IInterface) gameService);
        // Set before the Client starts, otherwise the single "finished 0" from start-up would be
        // missed.
        SdkMgr.setInitCallback(new InitCallback() {
            public void onInitFinished(int code, String msg, String ext) {
                inits.add("finished " + code);
            }
        });
        client = Robolectric.buildActivity(Client.class).create().start().resume().get();
        // Set only after start-up, so results holds just the answers to the calls made in each
        // test.
        SdkMgr.getInst().setExtendFuncCallback(new ExtendFuncCallback() {
            public void onFuncCalled(String result) {
                try {
                    results.add(new JSONObject(result));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    @Test
    public void clientStartsUniSdkWithConfig() {
        SdkBase main = SdkMgr.getInst();
        assertEquals("google", main.getChannel());   // SdkGoogleX, the main channel
        // Compared as a string, so this also pins the map's iteration order of the channels.
        assertEquals("[extend, play_core, channel_ngplugin, download, appsflyer]", main.getSdkInstMap().keySet().toString());
        assertEquals("[finished 0]", inits.toString());
        assertEquals("google_play", main.getAppChannel());   // from assets/ntunisdk_config
        assertEquals("g37", main.getPropStr("JF_GAMEID"));    // from nxunisdk_jf_gameid
        assertEquals("1.2.3", main.getSDKVersion("extend"));
    }

    /**
     * Clears earlier answers and requires exactly one answer per call. No arguments uses the
     * one-argument overload, as the game does.
     */
    private JSONObject call(String json, Object... args) throws Exception {
        results.clear();
        if (args.length == 0) {
            SdkMgr.getInst().ntExtendFunc(json);
        } else {
            SdkMgr.getInst().ntExtendFunc(json, args);
        }
        // The JSON is the failure message, so a missing or doubled answer names its call.
        assertEquals(json, 1, results.size());
        return results.get(0);
    }

    @Test
    public void extendFunctionsAnswerThroughTheGameCallback() throws Exception {
        JSONObject own = call("{\"methodId\":\"hasPackageInstalled\",\"appId\":\"" + client.getPackageName() + "\"}");
        assertTrue(own.getBoolean("result"));
        assertEquals(0, own.getInt("respCode"));
        assertFalse(call("{\"methodId\":\"hasAppInstalled\",\"appId\":\"com.example.absent\"}").getBoolean("result"));

        assertTrue(call("{\"methodId\":\"registerGameMode\"}").getBoolean("result"));
        JSONObject mode = call("{\"methodId\":\"getGameMode\"}");
        assertEquals(0, mode.getInt("respCode"));
        assertEquals("PERFORMANCE", mode.getString("text"));

        // An unknown methodId on the extend channel answers respCode 2. The appsflyer channel
        // answers 1 instead.
        assertEquals(2, call("{\"methodId\":\"noSuchMethod\",\"channel\":\"extend\"}").getInt("respCode"));
        // the engine's InputView form, with arguments
        assertEquals(2, call("{\"methodId\":\"noSuchMethod\",\"channel\":\"extend\"}", client, null).getInt("respCode"));
    }

    @Test
    public void backExitsTheChannels() {
        // Added after start-up, so it was never initialised. Back still reaches its exit exactly
        // once.
        TestChannel second = new TestChannel(client);
        SdkMgr.getInst().getSdkInstMap().put("test", second);
        client.onBackPressed();   // Activity.onBackPressed finishes the Client here
        assertTrue(client.isFinishing());
        assertEquals(1, second.exits);
    }
}
