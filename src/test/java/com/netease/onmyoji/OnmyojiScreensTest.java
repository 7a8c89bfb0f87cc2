package com.netease.onmyoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.netease.neox.NativeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The engine's calls into com.netease.onmyoji, made by the test as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnmyojiScreensTest.Engine.class)
public class OnmyojiScreensTest {
    /** The engine's side of NativeInterface: records what Java hands it. */
    @Implements(NativeInterface.class)
    public static class Engine {
        /**
         * These lists are static because the native hooks are static. They outlive a test, so
         * start() clears them.
         */
        static final List<String> calls = new ArrayList<String>();
        static final List<String> ble = new ArrayList<String>();
        static final List<byte[]> bleData = new ArrayList<byte[]>();

        @Implementation
        protected static void NativeCallGameCallback(String name, String data) {
            calls.add(name + ":" + data);
        }

        @Implementation
        protected static void NativeOnInputFinish(String text, int type) {
            // type is 1 for OK and 0 for Cancel in the tests below.
            calls.add("input" + type + ":" + text);
        }

        @Implementation
        protected static void NativeOnBLEEvent(int eid, String data1, byte[] data2, byte[] data3) {
            ble.add(eid + ":" + data1);
            // Only data2 is kept, and data3 is dropped.
            bleData.add(data2);
        }
    }

    private Client client;

    @Before
    public void start() {
        Engine.calls.clear();
        Engine.ble.clear();
        Engine.bleData.clear();
        // setup runs create through resume and visible.
        client = Robolectric.buildActivity(Client.class).setup().get();
    }

    @Test
    public void inputViewShowsTextAndHintAndReturnsOkOrCancel() {
        InputView input = client.getInputView();
        input.setText("abe");
        input.setHint("name");
        input.show(true);
        android.widget.EditText edit = (android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text);
        assertTrue(input.isVisible());
        assertEquals("abe", edit.getText().toString());
        assertEquals("name", edit.getHint().toString());
        edit.setText("seimei");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals("input1:seimei", Engine.calls.get(Engine.calls.size() - 1));
        assertTrue(!input.isVisible());

        input.show(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // Cancel reports the text given by setText, not what was typed on the earlier OK.
        assertEquals("input0:abe", Engine.calls.get(Engine.calls.size() - 1));
    }

    @Test
    public void webViewOpensLocalPageHandsYyspToEngineAndClosesOnBack() throws Exception {
        File page = File.createTempFile("page", ".html");
        client.openWebView("file://" + page.getPath(), 0, 0, 0, 1);
        NeoXWebViewActivity web = Robolectric.buildActivity(NeoXWebViewActivity.class,
                shadowOf(client).getNextStartedActivity()).setup().get();
        // Found by its loaded url, since the layout can hold other views.
        WebView view = findWebView((ViewGroup) web.findViewById(android.R.id.content), "file://" + page.getPath());
        assertTrue(new File(client.getDataDirectory(), "res/picked_img").isDirectory());

        // A yysp url is intercepted (true) and passed to the engine as on_override_url.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "yysp://open?id=1"));
        // the back key goes back a page while there is one, then closes the view
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(view).setCanGoBack(true);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With a page to go back to, back navigates and the screen stays open.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(!web.isFinishing());
        shadowOf(view).setCanGoBack(false);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(Engine.calls.contains("on_override_url:yysp://open?id=1"));
        // Closing reports on_close_webview with empty data, and it is the last call.
        assertEquals("on_close_webview:", Engine.calls.get(Engine.calls.size() - 1));
        assertTrue(web.isFinishing());
    }

    /**
     * Depth-first search for the WebView whose last loaded url matches.
     */
    private static WebView findWebView(ViewGroup group, String url) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof WebView && url.equals(shadowOf((WebView) v).getLastLoadedUrl())) {
                return (WebView) v;
            }
            WebView found = v instanceof ViewGroup ? findWebView((ViewGroup) v, url) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** MediaStore's images as the picker queries them. */
    public static class Images extends ContentProvider {
        static final List<String> paths = new ArrayList<String>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : paths) {
                c.addRow(new Object[]{0, p, 2048, new File(p).getName()});
            }
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void imagePickerSelectsUpToMaxAndAppliesPathsToEngine() throws Exception {
        Images.paths.clear();
        for (int i = 0; i < 3; i++) {
            Images.paths.add(File.createTempFile("img" + i, ".png").getPath());
        }
        // Registered under MediaStore's authority, so Client's image queries reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Images());
        client.pickImages(2);
        Intent pick = shadowOf(client).getNextStartedActivityForResult().intent;
        NeoXImagePickerActivity picker = Robolectric.buildActivity(NeoXImagePickerActivity.class, pick).setup().get();

        GridView grid = picker.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // All three are clicked with a maximum of 2, so the third must be refused.
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        picker.findViewById(R.id.button_apply).performClick();
        assertEquals(NeoXImagePickerActivity.RESULT_APPLY, shadowOf(picker).getResultCode());
        ArrayList<String> chosen = shadowOf(picker).getResultIntent().getStringArrayListExtra("apply_image_path");
        // Selection keeps click order: the first two paths.
        assertEquals(Images.paths.subList(0, 2), chosen);

        // Hands the picker's result back to Client, as the system would.
        shadowOf(client).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The engine gets a JSON array in which "/" is escaped as "\/".
        assertEquals("on_pick_image:[\"" + chosen.get(0).replace("/", "\\/") + "\",\"" + chosen.get(1).replace("/", "\\/") + "\"]",
                Engine.calls.get(Engine.calls.size() - 1));
    }

    @Test
    public void permissionGrantCallsBackAndLocationReachesEngine() {
        final List<Boolean> answers = new ArrayList<Boolean>();
        PermissionManager.WhenClick whenClick = new PermissionManager.WhenClick() {
            public void onClick(boolean result) { answers.add(result); }
        };
        PermissionManager.request(client, whenClick, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(PermissionManager.REQUEST_ACCESS_FINE_LOCATION, shadowOf(client).getLastRequestedPermission().requestCode);

        // Granting the permission too lets the location request that follows go ahead.
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        client.onRequestPermissionsResult(PermissionManager.REQUEST_ACCESS_FINE_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[true]", answers.toString());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 30.25 and 120.5 are exact doubles, so they print as "30.25,120.5" with no rounding.
        here.setLatitude(30.25);
        here.setLongitude(120.5);
        shadowOf((LocationManager) client.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);
        // Location updates arrive on the main looper, which must run before the check.
        shadowOf(client.getMainLooper()).idle();
        assertTrue(Engine.calls.toString(), Engine.calls.contains("on_location_update:30.25,120.5"));
    }

    @Test
    public void storageDeniedShowsDenyTextAndRationaleShowsTipText() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // A null callback must be accepted.
        PermissionManager.request(client, null, storage);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        client.onRequestPermissionsResult(PermissionManager.REQUEST_WRITE_EXTERNAL_STORAGE, new String[]{storage}, denied);
        assertEquals(client.getString(R.string.neox_permission_deny_msg_write_external),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // With a rationale due, the same denial shows the tip text instead of the deny text.
        shadowOf(client.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        client.onRequestPermissionsResult(PermissionManager.REQUEST_WRITE_EXTERNAL_STORAGE, new String[]{storage}, denied);
        assertEquals(client.getString(R.string.neox_permission_tip_msg_write_external),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void deniedPermissionCallsBackFalse() {
        // permissions: the user says no to the camera; the asker hears false
        final List<Boolean> answers = new ArrayList<Boolean>();
        PermissionManager.request(client, new PermissionManager.WhenClick() {
            public void onClick(boolean result) { answers.add(result); }
        }, Manifest.permission.CAMERA);
        client.onRequestPermissionsResult(PermissionManager.REQUEST_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[false]", answers.toString());
    }

    @Test
    public void bleScanWithBluetoothSwitchedOffAfterInitIsRefused() {
        // bluetooth central: the radio goes off after init, so there is no LE scanner to start or stop
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BlueToothMgr ble = client.getBlueToothMgr();
        assertTrue(ble.initAsCentral());
        // With this set, disabling the adapter leaves no LE scanner at all.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);   // the user's "scan anyway" setting off
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(ble.startScanPeripheral());
        assertFalse(ble.stopScanPeripheral());
    }

    @Test
    public void bleMessageLongerThanMtuIsFramedAndReassembled() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BlueToothMgr ble = client.getBlueToothMgr();
        assertTrue(ble.initAsPeripheral());
        assertTrue(ble.startAdvertising("yys"));
        shadowOf(client.getMainLooper()).idle();
        // Read by field name, so renaming that field breaks this test.
        BluetoothGattServer server = ReflectionHelpers.getField(ble, "mBluetoothGattServer");     // the radio
        BluetoothGattServerCallback central = shadowOf(server).getGattServerCallback();
        BluetoothGattCharacteristic chr = server.getService(BlueToothMgr.UUID_SERVICE).getCharacteristic(BlueToothMgr.UUID_CHARREAD);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The connection becomes the engine's second BLE event.
        central.onConnectionStateChange(device, 0, BluetoothProfile.STATE_CONNECTED);

        // Bytes 0..199, so any misordered fragment changes the reassembled array.
        byte[] message = new byte[200];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) i;
        }
        assertTrue(ble.sendToCentral(device.getAddress(), message));
        // the central reads the peripheral's characteristic fragment by fragment (MTU 23) and writes them back
        int reads = 0;
        do {
            // reads serves as the request id, and each read starts at offset 0.
            central.onCharacteristicReadRequest(device, reads, 0, chr);
            // An MTU of 23 minus the 3-byte ATT header leaves at most 20 bytes per fragment.
            assertTrue(chr.getValue().length <= 20);
            // Each fragment is written back, so the peripheral's own reassembly rebuilds the
            // message.
            central.onCharacteristicWriteRequest(device, reads, chr, false, true, 0, chr.getValue());
            reads++;
        } while (chr.getValue().length > 0);
        // 200 bytes in fragments of 20 bytes or fewer needs well over two reads.
        assertTrue(reads > 2);
        assertEquals(3, Engine.ble.size());     // power on, connected, the whole message once (none for the empty read)
        assertEquals(BlueToothMgr.BLE_RECV_FROM_CENTRAL + ":" + device.getAddress(), Engine.ble.get(2));
        assertArrayEquals(message, Engine.bleData.get(2));

        // a fragment whose start never came is a decode error for the engine
        central.onCharacteristicWriteRequest(device, reads, chr, false, true, 0, new byte[]{0, 2, 0, 0, 0, 9, 42});
        // The bad fragment is the fourth BLE event and carries the receive error code.
        assertEquals(BlueToothMgr.BLE_ERROR + ":" + BlueToothMgr.BLEERROR_RECV_FROM_CENTRAL, Engine.ble.get(3));
    }

    @Test
    public void miscAnswersAndSavesImageToAlbum() throws Exception {
        G37Misc misc = client.getG37Misc();
        assertEquals(TimeZone.getDefault().getID(), misc.getTimeZoneName());
        assertEquals(Locale.getDefault().getLanguage(), misc.getSysLanguage());
        assertEquals("1.7.108", misc.getVersionName());
        // The version code is returned as a string.
        assertEquals("357", misc.getVersionCode());

        File shot = File.createTempFile("shot", ".png");
        // An empty file is enough, because only the insert into MediaStore is checked.
        new FileOutputStream(shot).close();
        misc.saveImageToAlbum(shot.getPath());
        ShadowContentResolver resolver = shadowOf(client.getContentResolver());
        ContentValues saved = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        // Some inserted value carries the "yys_" prefix.
        assertTrue(saved.toString(), saved.toString().contains("yys_"));
    }
}
