package com.netease.ntunisdk.ngplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TextView;

import com.example.ntuserprotocol.R;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.core.PluginResources;
import com.netease.onmyoji.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * A skin plug-in replaces a string and a colour on a PluginActivityProxy screen. resources/ngplugin/skin.apk is the
 * protocol module's res (uni_p_view, its drawables, values/protocol.xml with another title and dark green) packed by
 * aapt as package com.netease.onmyoji.skin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SkinTest.WindowInflaterActivity.class)
public class SkinTest {

    /** Robolectric's Activity.getLayoutInflater asks getSystemService, which SkinActivity answers with it: use the window's, as Android does. */
    @Implements(Activity.class)
    public static class WindowInflaterActivity extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        protected LayoutInflater getLayoutInflater() {
            Window window = ReflectionHelpers.getField(real, "mWindow");   // null while attach makes it: NPE, as on a device
            return window.getLayoutInflater();
        }
    }

    @Test
    public void skinPluginReplacesStringAndColour() throws Exception {
        Client client = Robolectric.buildActivity(Client.class).create().start().resume().get();
        File apk = new File(client.getFilesDir(), "skin.apk");
        try (InputStream in = getClass().getResourceAsStream("/ngplugin/skin.apk")) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        boolean[] done = {false};
        PluginManager.getInstance("skin").initPlugin(client, client.getResources(), apk.getPath(), null, () -> done[0] = true);
        for (int i = 0; i < 250 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(PluginManager.getInstance("skin").getApplySkin());

        DynamicTextTest.TextActivity.handler = new PluginHandler("skin");
        DynamicTextTest.TextActivity screen = Robolectric.buildActivity(DynamicTextTest.TextActivity.class).setup().get();
        TextView title = screen.findViewById(R.id.uni_p_title_tv);
        assertEquals("Skinned Agreement", title.getText().toString());
        assertEquals(0xff112233, title.getCurrentTextColor());
        // with dynamic text off, the handle string is the skin's string
        PluginManager.getInstance("skin").getSkinManager().enableDynamicText(false);
        PluginResources skin = (PluginResources) PluginManager.getInstance("skin").getSkinManager().getSkinResources();
        assertEquals("Skinned Agreement", skin.getHandleString(R.string.unisdk_protocol_title));
    }
}
