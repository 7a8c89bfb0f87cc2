package com.netease.ntunisdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import com.netease.ntunisdk.core.others.AppInfo;
import com.netease.ntunisdk.core.security.SecurityUtils;
import com.netease.ntunisdk.core.storage.DefaultPreference;
import com.netease.ntunisdk.core.storage.ExtFileStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreStorageTest {

    /**
     * Test: a second instance sees what the first saved, so values live in SharedPreferences, not
     * only in memory. peak reads the newest value without removing it, and pop removes it.
     */
    @Test
    public void preferenceKeepsOrderAndCiphersValues() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultPreference pref = new DefaultPreference(app, "gid", "prefix");
        assertTrue(pref.save("a", "first"));
        assertTrue(pref.save("b", "second"));
        assertEquals("second", pref.peak());

        DefaultPreference again = new DefaultPreference(app, "gid", "prefix");
        assertEquals("first", again.get("a"));
        // Keys come back newest first: "b" was saved after "a".
        assertEquals(Arrays.asList("b", "a"), again.getAllKeys());
        assertEquals("second", again.pop());
        // pop took "b", so only "a"'s value is left.
        assertEquals(Arrays.asList("first"), again.getAll());
        // stored as hex cipher text, unreadable once changed
        android.content.SharedPreferences raw = app.getSharedPreferences("noah_game_" + SecurityUtils.hexlify(SecurityUtils.md5("prefix".getBytes())) + "gid", 0);
        // At least 64 lowercase hex characters, so the plain value is never stored.
        assertTrue(raw.getString("a", "").matches("[0-9a-f]{64,}"));
        // Overwriting the first byte (two hex digits) with 00 corrupts the stored value. get must
        // then answer null rather than garbled text.
        raw.edit().putString("a", "00" + raw.getString("a", "").substring(2)).commit();
        assertNull(again.get("a"));
    }

    @Test
    public void fileStoreRoundTripThroughItsCipher() {
        Application app = RuntimeEnvironment.getApplication();
        // The external file store needs the write permission, mounted storage and an initialised
        // AppInfo.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppInfo.getInstance().init(app);
        assertTrue(new ExtFileStore(app, "gid", "store", true).save("token", "abc"));

        assertEquals("abc", new ExtFileStore(app, "gid", "store", true).get("token"));
        // The same name under another gid finds nothing, so stores are kept apart by gid.
        assertNull(new ExtFileStore(app, "other", "store", true).get("token"));
    }

    /** storage: a key saved after a restart keeps the keys an earlier run persisted */
    @Test
    public void fileStoreSaveAfterRestartKeepsEarlierKeys() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppInfo.getInstance().init(app);
        // A second instance must add "b" to the file without dropping the "a" written before it.
        assertTrue(new ExtFileStore(app, "gid", "restart", true).save("a", "first"));
        // a fresh instance per run, as after restarting the app
        assertTrue(new ExtFileStore(app, "gid", "restart", true).save("b", "second"));

        ExtFileStore later = new ExtFileStore(app, "gid", "restart", true);
        assertEquals("first", later.get("a"));
        assertEquals("second", later.get("b"));
    }
}
