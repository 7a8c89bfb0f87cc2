package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity;
import com.onmyoji.hmt2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The share helpers: floating "back to game" button, the QR alert, the file providers. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelpersTest {

    @Test
    public void floatingButtonTakesThePlayerBackToTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FloatingButtonUtil.startSingle(app);
        // Without overlay permission, startSingle starts no service at all.
        assertNull("no overlay permission, no button", shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        FloatingButtonUtil.startSingle(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingButtonService.class.getName(), started.getComponent().getClassName());
        // startCommand (flags 0, startId 1) is what adds the button to the window manager.
        Robolectric.buildService(FloatingButtonService.class, started).create().startCommand(0, 1);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Other views may already be in the window manager, so the newest one is taken as the
        // button.
        View button = shown.get(shown.size() - 1);
        assertTrue(button instanceof ImageButton);

        // The first tap only shows a toast. A second tap is needed to open the deep link activity.
        button.performClick();
        assertEquals(app.getString(com.netease.ntunisdk.ngsharecompat.R.string.unishare_compat_float_again_to_back),
                ShadowToast.getTextOfLatestToast());
        button.performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(UniDeepLinkActivity.class.getName(), back.getComponent().getClassName());

        // The deep link activity finishes itself at once and starts the Client by class name.
        Activity link = Robolectric.buildActivity(UniDeepLinkActivity.class, back).create().get();
        assertTrue(link.isFinishing());
        assertEquals("com.netease.onmyoji.Client", shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertShowsBothButtonsAndCallsTheCancelListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<Integer>();
        DialogInterface.OnClickListener ok = (d, which) -> clicks.add(1);
        // Records `which`, so a negative click adds BUTTON_NEGATIVE (-2) and can be told apart
        // from ok's 1.
        DialogInterface.OnClickListener cancel = (d, which) -> clicks.add(which);
        new UniAlertDialog(activity).alert("scan failed", "Retry", "Close", ok, cancel, true);
        // The dialog is shown through a main looper post, so the looper is idled before looking it
        // up.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("scan failed", ((TextView) dialog.findViewById(R.id.ntunisdk_scanner_alert_message)).getText().toString());
        TextView positive = dialog.findViewById(R.id.ntunisdk_scanner_alert_btn_positive);
        TextView negative = dialog.findViewById(R.id.ntunisdk_scanner_alert_btn_negative);
        assertEquals(View.VISIBLE, positive.getVisibility());
        assertEquals(View.VISIBLE, negative.getVisibility());
        assertEquals("Close", negative.getText().toString());
        negative.performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
        assertEquals(1, clicks.size());
        // A negative click both calls the cancel listener once and dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void platformIsInstalledWhenOneOfItsPackagesIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);
        AppPackageUtil.init(app);
        // The package table fills on another thread. This waits up to 100 × 50 ms = 5 s for
        // instagram's entry before asserting.
        for (int i = 0; i < 100 && PackageTable.getPackageSet("instagram") == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(AppPackageUtil.hasPlatformInstalled(app, "Twitter"));
        // Instagram's entry exists but none of its packages are installed. Only the twitter
        // package is.
        assertFalse(AppPackageUtil.hasPlatformInstalled(app, "instagram"));
        assertFalse(AppPackageUtil.hasPlatformInstalled(app, "line"));
    }

    @Test
    public void fileProviderHandsOutUrisOnlyUnderItsPaths() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File shot = new File(app.getFilesDir(), "share.png");
        Uri uri = UniCompatFileProvider.getUriForFile(app, "com.netease.onmyoji.unicompat.fileprovider", shot);
        // A file in getFilesDir() maps to the unishare_compat_files segment under the authority,
        // with the file name kept.
        assertEquals("content://com.netease.onmyoji.unicompat.fileprovider/unishare_compat_files/share.png", uri.toString());
        try {
            // A path outside the provider's roots throws IllegalArgumentException. Reaching the
            // catch is the pass.
            UniCompatFileProvider.getUriForFile(app, "com.netease.onmyoji.unicompat.fileprovider", new File("/etc/hosts"));
            throw new AssertionError("a file outside the paths got a Uri");
        } catch (IllegalArgumentException expected) {
        }
    }
}
