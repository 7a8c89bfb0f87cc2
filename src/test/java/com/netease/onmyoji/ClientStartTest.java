package com.netease.onmyoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.WindowManager;



import com.netease.neox.IPlugin;
import com.netease.neox.PluginBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start: Client launched from the launcher's intent, driven through its whole life (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class ClientStartTest {
    @Test
    public void launcherStartsClientThroughItsLife() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Null here means the manifest declares no MAIN/LAUNCHER activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity", launch);
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(Client.class.getName(), info.activityInfo.name);

        // Only created at this point, so the probe registered next sees start onward but not
        // create.
        ActivityController<Client> controller = Robolectric.buildActivity(Client.class, launch).create();
        Client client = controller.get();
        final List<String> seen = new ArrayList<String>();
        // The probe records its callbacks in order. It is also looked up by name below.
        client.registerPlugin(new PluginBase() {
            public String getName() { return "probe"; }
            public void onStart(android.app.Activity a) { seen.add("start"); }
            public void onResume(android.app.Activity a) { seen.add("resume"); }
            public void onPause(android.app.Activity a) { seen.add("pause"); }
            public void onStop(android.app.Activity a) { seen.add("stop"); }
            public void onDestroy(android.app.Activity a) { seen.add("destroy"); }
        });
        controller.start().resume().visible();
        System.out.println("started: " + client.getLocalClassName() + " resumed=" + !client.isFinishing()
                + " version=" + client.getAppVersionName() + " data=" + client.getDataDirectory());
        // Each plugin must be registered by the time Client is visible, including the probe added
        // above.
        for (String name : new String[]{"neoxview", "crashhunter", "unisdk", "envsdk", "ngpush", "cclive", "mapview", "artoolkit", "probe"}) {
            IPlugin plugin = client.getPlugin(name);
            System.out.println("plugin " + name + ": " + (plugin == null ? "missing" : plugin.getClass().getName()));
            assertNotNull(name, plugin);
        }
        assertEquals("1.7.108", client.getAppVersionName());
        // 357 is also the version in the expansion file name used in the next test.
        assertEquals(357, client.getAppVersionCode());
        assertTrue(client.getDataDirectory().endsWith("/" + client.getString(com.netease.neox.nxandroid.R.string.neox_root)));
        // The window must keep the screen on and hide the status bar.
        assertTrue((client.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((client.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        controller.pause().stop().destroy();
        // Exact order with no create, because the probe was registered after create.
        assertEquals("[start, resume, pause, stop, destroy]", seen.toString());
        // An unknown name gives null.
        assertSame(null, client.getPlugin("nothing"));
    }

    @Test
    public void launcherStartsExpansionDownloadWithoutTheFile() throws Exception {
        Client client = Robolectric.buildActivity(Client.class).create().get();
        // Without the expansion file, creating Client starts ObbDownloaderService.
        Intent started = shadowOf(client.getApplication()).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());

        // shared storage with this version's main expansion file: nothing to download
        ShadowEnvironment.addExternalDir("sdcard");
        File obbDir = new File(client.getObbDirectory());
        obbDir.mkdirs();
        // The name follows main.<versionCode>.<package>.obb with the version code 357 asserted
        // above.
        assertTrue(new File(obbDir, "main.357.com.netease.onmyoji.obb").createNewFile());
        // The earlier start was already taken from the queue, so null below means this Client
        // started no service.
        Robolectric.buildActivity(Client.class).create();
        assertNull(shadowOf(client.getApplication()).getNextStartedService());
    }
}
