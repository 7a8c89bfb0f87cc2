package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.onmyoji.Client;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** SdkPlayCore as a second channel of the Client's UniSDK: in-app review and asset packs, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class SdkPlayCoreTest {
    private final List<JSONObject> results = new ArrayList<JSONObject>();
    private SdkBase main;

    @Before
    public void startClient() {
        Robolectric.buildActivity(Client.class).create().start().resume().get();
        main = SdkMgr.getInst();
        main.setExtendFuncCallback(result -> {
            try {
                results.add(new JSONObject(result));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Answers are posted to the main looper, so it is idled before the count is checked. Exactly
     * one answer is required, with the JSON as the failure message.
     */
    private JSONObject call(String json) {
        results.clear();
        main.ntExtendFunc(json);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(json, 1, results.size());
        return results.get(0);
    }

    @Test
    public void reviewRequestReachesThePlayReviewFlow() throws Exception {
        assertTrue(main.hasFeature("PLAY_CORE_ENABLE"));   // set by SdkPlayCore's init
        // the code's debug switch: FakeReviewManager, whose flow returns at once, so it counts as not shown
        JSONObject review = call("{\"methodId\":\"AppStoreComment\",\"test\":true}");
        assertFalse(review.getBoolean("result"));
        assertEquals("failure to launch review flow", review.getString("message"));
        // with toApp the store page is tried next; no store app here
        assertEquals("can not link to app store",
                call("{\"methodId\":\"AppStoreComment\",\"test\":true,\"toApp\":true}").getString("message"));

        main.setFeature("PLAY_CORE_ENABLE", false);   // without the feature no review is asked for
        // Calls directly rather than through call(), because that helper fails on zero answers.
        results.clear();
        main.ntExtendFunc("{\"methodId\":\"AppStoreComment\",\"test\":true}");
        // Idled as in call(), so any posted answer would have arrived before the empty check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void assetPackQueriesAnswerThroughTheGameCallback() throws Exception {
        // "suc" is true even though the pack is unavailable. Per-pack state comes in one results
        // entry per named module.
        JSONObject states = call("{\"methodId\":\"getPackStates\",\"modules\":[\"story_pack\"]}");
        assertTrue(states.getBoolean("suc"));
        JSONObject pack = states.getJSONArray("results").getJSONObject(0);
        assertEquals("story_pack", pack.getString("name"));
        assertEquals("NOT_INSTALLED", pack.getString("statusText"));
        assertEquals("PACK_UNAVAILABLE", pack.getString("errorText"));

        // With no modules named, the answer is an empty results array.
        assertEquals(0, call("{\"methodId\":\"getPackLocations\"}").getJSONArray("results").length());

        // Called directly because it gives no answer. The single answer to fetchPack below is then
        // the listener's onPackStateUpdate, not a fetchPack answer.
        main.ntExtendFunc("{\"methodId\":\"registerPackUpdateListener\"}");
        JSONObject update = call("{\"methodId\":\"fetchPack\",\"modules\":[\"story_pack\"]}");
        assertEquals("onPackStateUpdate", update.getString("methodId"));
        assertEquals("FAILED", update.getJSONObject("result").getString("statusText"));
    }

    @Test
    public void appUpdateQueryThatFailsStillAnswersTheGame() throws Exception {
        // in-app update: no Play Store here, so the update-info query fails; the game still hears "no update"
        JSONObject update = call("{\"methodId\":\"requestAppUpdate\"}");
        // The answer's methodId is "appUpdate", not the "requestAppUpdate" that was called.
        assertEquals("appUpdate", update.getString("methodId"));
        assertFalse(update.getBoolean("suc"));
        assertEquals(-10, update.getInt("resultCode"));
    }
}
