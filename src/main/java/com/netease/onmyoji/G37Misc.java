/*
 * Bridges the native game layer to Android services through a helper bound to one Context. Most
 * methods cast that Context to Activity and the recording methods cast it to
 * ScreenRecordInterface, so the context must be an Activity that implements that interface.
 * Queries answer with plain Java values such as strings, ints and flat int arrays, and they signal
 * failure with an empty string or null. NFC results come back later through
 * NativeInterface.NativeCallGameCallback under "on_nfc_readed". Permission checks route through
 * getPermission, which also accepts the pseudo-permission "G37_NOTICE".
 */
package com.netease.onmyoji;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ImageReader;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Size;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.netease.neox.NativeInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class G37Misc {
    private Context m_context;
    /**
     * Set from this instance's hash code in the constructor and used only as the request code when
     * the unknown-sources settings screen is started for a result.
     */
    private int REQUEST_CODE_APP_INSTALL;
    /**
     * Defaults to 20 in the constructor; setCamFrameRate overwrites it, and nothing in this class
     * reads it.
     */
    public int m_camFrameRate;

    public G37Misc(Context ctx){
        m_context = ctx;
        m_camFrameRate = 20;
        REQUEST_CODE_APP_INSTALL = Math.abs(this.hashCode());
    }

    /**
     * True only when ContextCompat reports PERMISSION_GRANTED; unlike getPermission, it treats
     * "G37_NOTICE" as an ordinary permission name.
     */
    boolean CheckSelfPermission(String p)
    {
        int permVal = ContextCompat.checkSelfPermission(m_context, p);
        return permVal == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts a request through PermissionManager with a callback that ignores its result. It then
     * returns whatever getPermission reports once startReqPermission has returned, so the boolean
     * reflects the state at that moment.
     */
    boolean requestPermissionNew(String p){
        PermissionManager.ReqPermissionCallBack pmtionscb = new PermissionManager.ReqPermissionCallBack() {
            @Override
            public void onResult(String s, boolean b) {
            }
        };
        PermissionManager.startReqPermission((Activity) m_context, p, pmtionscb);
        return getPermission(p) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each recording call casts the context to ScreenRecordInterface and delegates to it; a
     * context that does not implement that interface throws ClassCastException.
     */
    public int startScreenRecording(int width, int height, int bitrate, int timeLimit, int framerate, int fileFormat, String outputFileUri)
    {
        return ((ScreenRecordInterface)m_context).startScreenRecording(width, height, bitrate, timeLimit, framerate, fileFormat, outputFileUri);
    }

    public int isScreenRecording()
    {
        return ((ScreenRecordInterface)m_context).isScreenRecording();
    }

    public void stopScreenRecording()
    {
        ((ScreenRecordInterface)m_context).stopScreenRecording();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    /**
     * Concatenates the raw payload of every record into one string for the game, decoding each
     * with the platform default charset and adding no separator. A message with zero records sends
     * nothing. A tag that is not NDEF, or that carries no message, lands in the catch block, which
     * sends the exception text under the same callback name.
     */
    public void handleNfcTag(Tag tag) {
        Ndef ndef = Ndef.get(tag);
        try {
            ndef.connect();
            NdefMessage ndefMessage = ndef.getNdefMessage();
            NdefRecord[] records = ndefMessage.getRecords();
            if(records != null && records.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (NdefRecord record : records) {
                    String str = new String(record.getPayload());
                    sb.append(str);
                }
                NativeInterface.NativeCallGameCallback("on_nfc_readed", sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            NativeInterface.NativeCallGameCallback("on_nfc_readed", e.toString());
        }
    }
    private NfcAdapter m_nfcAdapter;
    private String m_newpackage;
    /**
     * Reports "-1" through the callback when the device has no NFC adapter or NFC is switched off.
     * Otherwise it puts the Activity into reader mode with handleNfcTag as the handler, so results
     * arrive asynchronously.
     */
    public void nfcStartScan() {
        m_nfcAdapter = NfcAdapter.getDefaultAdapter(m_context);
        if (m_nfcAdapter == null || !m_nfcAdapter.isEnabled()) {
            NativeInterface.NativeCallGameCallback("on_nfc_readed", "-1");
            return;
        }
        // NFC-A/B/F/V, without platform sounds
        int flags = 271;
        m_nfcAdapter.enableReaderMode((Activity) m_context, this::handleNfcTag, flags, null);
    }
    public String getTimeZoneName()
    {
        TimeZone myTimeZone = TimeZone.getDefault();
        return myTimeZone.getID();
    }
    public void setCamFrameRate(int framerate)
    {
        m_camFrameRate = framerate;
    }

    /**
     * Returns supported sizes flattened into width, height pairs, so sizes 1920x1080 and 1280x720
     * give {1920, 1080, 1280, 720}. It returns null when camera permission is missing, there is no
     * back camera id, no size list comes back, or the legacy camera cannot be opened.
     */
    public int[] getSupportCameraSize()
    {
        int permVal = getPermission(android.Manifest.permission.CAMERA);
        if(permVal != PackageManager.PERMISSION_GRANTED) {
            Log.e("neox", "Have not accept the camera permission!");
            return null;
        }
        Log.i("neox", "getSupportCameraSize Android Build VERSION:" + android.os.Build.VERSION.SDK_INT);
        // From API 24 the sizes are the back camera's ImageReader output sizes from CameraUtils;
        // older devices open camera 0 and use its preview sizes.
        if ( android.os.Build.VERSION.SDK_INT >= 24) {
            String cameraId = CameraUtils.getInstance().getBackCameraId();
            if (cameraId == null || cameraId.equals("")){
                return null;
            }
            List<Size> support = CameraUtils.getInstance().getCameraOutputSizes(cameraId, ImageReader.class);
            if (support != null) {
                int[] res = new int[support.size() * 2];
                for (int i = 0; i < support.size(); i++) {
                    android.util.Size size = support.get(i);
                    res[i * 2] = size.getWidth();
                    res[i * 2 + 1] = size.getHeight();
                }
                return res;
            } else {
                return null;
            }
        } else{
            Camera camera = null;
            try {
                camera = Camera.open(0);
            }catch (Exception e){
                Log.e("neox", "Cant open camera!");
            }
            int[] res = null;
            if(camera != null) {
                List<android.hardware.Camera.Size> support = camera.getParameters().getSupportedPreviewSizes();
                res = new int[support.size() * 2];
                for (int i = 0; i < support.size(); i++) {
                    android.hardware.Camera.Size size = support.get(i);
                    res[i * 2] = size.width;
                    res[i * 2 + 1] = size.height;
                }
            }
            // The legacy camera is released right after its parameters are read, so the device is
            // not left holding it.
            if ( camera != null) {
                camera.release();
            }
            return res;
        }

    }

    public String getSysLanguage()
    {
        Locale locale = Locale.getDefault();
        String localeName = locale.getLanguage();
        return localeName;
    }

    public String getVersionCode()
    {
        PackageManager packageManager = m_context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(m_context.getPackageName(), 0);
            // The integer versionCode becomes a decimal string; if the package is not found, the
            // method falls through to the empty string.
            return ""+packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getVersionName()
    {
        PackageManager packageManager = m_context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(m_context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * On API 29 and later this returns empty without asking the system. Earlier releases also need
     * READ_PHONE_STATE, and a null subscriber id becomes the empty string.
     */
    public String getIMSI()
    {
        if ( android.os.Build.VERSION.SDK_INT >= 29) {
            return "";
        }
        else if ( CheckSelfPermission(Manifest.permission.READ_PHONE_STATE) ){
            TelephonyManager manager = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = manager.getSubscriberId();
            return imsi == null ? "" : (imsi.equals("") ? "" : imsi);
        }
        return "";
    }

    /**
     * Decodes the file into a Bitmap and inserts it into the MediaStore image collection. The
     * title is "yys_" plus a 14-digit local timestamp from the pattern yyyyMMddHHmmss. A missing
     * file is only logged.
     */
    public void saveImageToAlbum(String filePath)
    {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String str = sdf.format(date);
            MediaStore.Images.Media.insertImage(((Activity) m_context).getContentResolver(), bitmap, "yys_" + str, "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag 1 opens the app-details settings page; any other value opens the notification settings
     * page.
     */
    public void openAppSetting(int flag){
        if (flag == 1)
            goto_details_settings(m_context);
        else
            goto_notification_settings(m_context);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context, and any failure to start
     * the screen is logged and swallowed.
     */
    public void goto_details_settings(Context ctx) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches use ACTION_APP_NOTIFICATION_SETTINGS. From API 26 the package goes in the
     * standard EXTRA_APP_PACKAGE; older builds get the "app_package" and "app_uid" extras.
     */
    public void goto_notification_settings(Context ctx) {
        Intent localIntent = new Intent();
        // 直接跳转到应用通知设置的代码：
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName());
        } else {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra("app_package", ctx.getPackageName());
            localIntent.putExtra("app_uid", ctx.getApplicationInfo().uid);
        }
        ctx.startActivity(localIntent);
    }

    /**
     * For "G37_NOTICE" this returns 1 when notifications are enabled and 0 when they are not. Any
     * other name returns ContextCompat's value, where PERMISSION_GRANTED is 0 and
     * PERMISSION_DENIED is -1. A 0 therefore means opposite things depending on the name passed.
     */
    public int getPermission(String permission)
    {
        if(permission.equals("G37_NOTICE")){
            boolean isOpened = NotificationManagerCompat.from(m_context).areNotificationsEnabled();
            if (isOpened)
                return 1;
            else
                return 0;
        }
        int permVal = ContextCompat.checkSelfPermission(m_context, permission);
        return permVal;
    }

    /**
     * Only the key "SystemVersion" is recognised; it returns SDK_INT as a string such as "30", and
     * any other key yields the empty string.
     */
    public String getSysInfo(String key){
        if (key.equals("SystemVersion")){
            return String.valueOf(android.os.Build.VERSION.SDK_INT);
        }else{
            return "";
        }
    }

    /**
     * 判断Android 8.0 是否有安装位置 权限
     */
    public  boolean isHasInstallPermissionWithO(Context context) {
        // A null context reports false instead of throwing.
        if (context == null) {
            return false;
        }

        return context.getPackageManager().canRequestPackageInstalls();
    }
    /**
     * 打开Android 8.0 安装位置 权限设置界面
     */
    private  void startInstallPermissionSettingActivity(Context context) {
        // A null context is ignored. Otherwise the context must be an Activity, because the
        // settings screen is started for a result with REQUEST_CODE_APP_INSTALL.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    /**
     * From API 26 this asks Process.is64Bit directly. Older releases call ClassLoader.findLibrary
     * by reflection to locate "art" and treat a path containing "lib64" as 64-bit. If reflection
     * throws, the method falls back to is64bitCPU. A successful call that returns a null path
     * gives false without the fallback.
     */
    public boolean isART64()
    {
        boolean T_bIsART = false;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            return android.os.Process.is64Bit();
        }
        try {
            ClassLoader clzLoader = m_context.getClassLoader();
            
            java.lang.reflect.Method mFindLibrary = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            String pathLib = (String)mFindLibrary.invoke(clzLoader, "art");
            
            if (null != pathLib && pathLib.contains("lib64")) {
                T_bIsART = true;
            }
        } catch(Exception e) {
            T_bIsART = this.is64bitCPU();
        }
        return T_bIsART;
    }
    
    /**
     * Only the first, preferred ABI counts: a list starting with "arm64-v8a" gives true, while one
     * starting with "armeabi-v7a" gives false, whatever follows it.
     */
    private boolean is64bitCPU()
    {
        String cpuABI = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
        if (cpuABI != null) {
            if (cpuABI.contains("arm64")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queries the content provider at the given URI and reads the named column of the first row
     * only, because the loop breaks after one read. Any exception, an empty cursor, or a null
     * column value all produce the empty string.
     */
    public String getAndroidGodlikeToken(String uri, String fieldname){
        String tokenRet = "";
        try {
            Uri url = Uri.parse(uri);
            Cursor c1 = ((Activity)m_context).getContentResolver().query(url, null, null, null, null);
            if ((c1 != null) && (c1.getCount() > 0)) {
                while (c1.moveToNext()) {
                    tokenRet = c1.getString(c1.getColumnIndex(fieldname));
                    break;
                }
                c1.close();
            }
        } catch (Exception e) {
            tokenRet = "";
        }
        if (tokenRet == null){
            tokenRet = "";
        }
        return tokenRet;
    }
    
    /**
     * Copies the top-level keys of a JSON object into a string map. A key whose getString call
     * throws maps to the empty string, and input that does not parse as a JSON object returns
     * null.
     */
    public static Map<String, String> jsonToMap(String str)
    {
        try {
            JSONObject obj = new JSONObject(str);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = "";
                try {
                    value = obj.getString(key);
                } catch (JSONException ee) {}
                map.put(key, value);
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
