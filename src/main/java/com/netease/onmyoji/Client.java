/*
 * The game's main activity. It extends the NeoX engine client, creates helpers for misc features,
 * Bluetooth, camera, input and video wallpaper, and gives the engine entry points for web views,
 * image picking, location and screen recording. onCreate installs downloaded engine libraries and
 * hooks the package manager without calling super.onCreate. That call happens only in
 * CallBaseOnCreate, which also creates the InputView, so getInputView returns null until it runs.
 * Image-pick and screen-capture results return through onActivityResult, and picks and locations
 * reach the game through NativeInterface.NativeCallGameCallback.
 */
package com.netease.onmyoji;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.netease.neox.NativeInterface;
import com.netease.neox.NeoXClient;
import com.netease.neox.PluginARToolkit;
import com.netease.neox.PluginCCLive;
import com.netease.neox.PluginCrashHunter;
import com.netease.neox.PluginEnvSDK;
import com.netease.neox.PluginManager;
import com.netease.neox.PluginMapView;
import com.netease.neox.PluginNGPush;
import com.netease.neox.PluginUniSDK;
import com.netease.neox.PrePostCallback;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;

public class Client extends NeoXClient implements ScreenRecordInterface {
    private static final int REQUEST_SCREEN_RECORD = 10004;

    private G37Misc m_misc;
    private InputView m_inputView;
    private BlueToothMgr m_bluetooth;
    private G37VideoWallPaperManager m_wallpaper = new G37VideoWallPaperManager();

    private MediaProjection m_projection;
    private MediaRecorder m_recorder;
    private VirtualDisplay m_display;
    private int[] m_recordArgs;
    private String m_recordUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_misc = new G37Misc(this);
        m_bluetooth = new BlueToothMgr(this);
        CameraUtils.init(this);
        new HookClassLoaderHelper().installDownloadedSo(this, getDataDirectory());
        // commit() writes synchronously, so NeoXRoot is stored before the hooks that follow run.
        getSharedPreferences("neox_config", MODE_PRIVATE).edit().putString("NeoXRoot", getDataDirectory()).commit();
        // Copies HookClassLoaderHelper's static m_need_use_new_so into the launching intent's
        // new_so extra. The flag is read after installDownloadedSo has run.
        getIntent().putExtra("new_so", HookClassLoaderHelper.m_need_use_new_so);
        new HookPackageManagerHelper(this).hookNativeActivityPackage(savedInstanceState);
    }

    public void CallBaseOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_inputView = new InputView(this);
        startObbDownloadIfMissing();
    }

    // Play's APK expansion file of this version missing from the obb dir: its downloader fetches it
    private void startObbDownloadIfMissing() {
        String obbDir = getObbDirectory();
        // The expected name is main.<versionCode>.<package>.obb, for example
        // main.12.com.example.game.obb. If that file exists, no download is started.
        if (obbDir != null && new File(obbDir, "main." + getAppVersionCode() + "." + getPackageName() + ".obb").isFile()) {
            return;
        }
        Intent intent = new Intent(this, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The pending intent reopens this activity class from the downloader.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pending, ObbDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("neox", "startObbDownloadIfMissing: " + e);
        }
    }

    // 新 so 加载失败: 清掉 patch 的 so, 用原包的 so 重启
    public void restart_and_cleanup() {
        // Removes the patched-engine directory under getFilesDir(), then relaunches Client as a
        // fresh task and finishes this instance.
        Launcher.removeDirectory(new File(getFilesDir(), HookClassLoaderHelper.m_patched_engine_so_path).getPath());
        Intent intent = new Intent(this, Client.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initPlugins(PluginManager pm) {
        super.initPlugins(pm);
        pm.register(new PluginCrashHunter().setPrePostListener(new PrePostCallback()));
        pm.register(new PluginUniSDK());
        pm.register(new PluginEnvSDK());
        pm.register(new PluginCCLive());
        pm.register(new PluginMapView());
        pm.register(new PluginARToolkit());
        pm.register(new PluginNGPush());
    }

    // what the engine reaches through the activity
    public G37Misc getG37Misc() {
        return m_misc;
    }

    public InputView getInputView() {
        return m_inputView;
    }

    public BlueToothMgr getBlueToothMgr() {
        return m_bluetooth;
    }

    public void setToWallPaper(String videoPath) {
        m_wallpaper.setToWallPaper(this, videoPath);
    }

    public void openWebView(String url, int deviceBias, int orientation, int isResetOrientation, int showLoading) {
        Intent intent = new Intent(this, NeoXWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("device_bias", deviceBias);
        intent.putExtra("orientation", orientation);
        intent.putExtra("is_reset_orientation", isResetOrientation);
        intent.putExtra("show_loading", showLoading);
        startActivity(intent);
    }

    public void pickImages(int maxSelectNum) {
        Intent intent = new Intent(this, NeoXImagePickerActivity.class);
        intent.putExtra("max_select_num", maxSelectNum);
        startActivityForResult(intent, NeoXImagePickerActivity.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NeoXImagePickerActivity.REQUEST_CODE) {
            ArrayList<String> paths = null;
            if (resultCode == NeoXImagePickerActivity.RESULT_APPLY && data != null) {
                paths = data.getStringArrayListExtra("apply_image_path");
            }
            // A cancelled or empty pick still calls on_pick_image with "[]", so the game gets an
            // answer for each pick. Selected paths arrive as a JSON array of strings.
            NativeInterface.NativeCallGameCallback("on_pick_image", new JSONArray(paths == null ? new ArrayList<String>() : paths).toString());
        } else if (requestCode == REQUEST_SCREEN_RECORD) {
            onScreenCapturePermitted(resultCode, data);
        }
        // Every result, including the two handled above, is also forwarded to G37Misc and the
        // wallpaper manager.
        m_misc.onActivityResult(requestCode, resultCode, data);
        G37VideoWallPaperManager.onActivityResult(this, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    // PermissionManager: fine location granted
    public void startUpdatingLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                NativeInterface.NativeCallGameCallback("on_location_update", location.getLatitude() + "," + location.getLongitude());
            }
        };
        try {
            // Registers with each enabled provider, reporting at most every 5000 ms or after 10 m
            // of movement. Each fix reaches the game as "lat,lon", e.g. "30.25,120.16". A
            // SecurityException from missing permission is only logged.
            for (String provider : lm.getProviders(true)) {
                lm.requestLocationUpdates(provider, 5000, 10, listener);
            }
        } catch (SecurityException e) {
            Log.e("neox", "startUpdatingLocation: " + e);
        }
    }

    @Override
    public int startScreenRecording(int width, int height, int bitrate, int timeLimit, int framerate, int fileFormat, String outputFileUri) {
        // While a recording runs this returns 0 and changes nothing. A return of 1 only means
        // permission was requested; the recorder starts later in onScreenCapturePermitted.
        if (m_recorder != null) {
            return 0;
        }
        // Arguments are kept by position for the permission callback: 0 width, 1 height, 2
        // bitrate, 3 time limit in seconds, 4 frame rate, 5 output format.
        m_recordArgs = new int[]{width, height, bitrate, timeLimit, framerate, fileFormat};
        m_recordUri = outputFileUri;
        MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_SCREEN_RECORD);
        return 1;
    }

    private void onScreenCapturePermitted(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        int[] a = m_recordArgs;
        try {
            m_projection = mpm.getMediaProjection(resultCode, data);
            // If the system stops the projection, recording is torn down the same way as an
            // explicit stop.
            m_projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopScreenRecording();
                }
            }, null);
            m_recorder = new MediaRecorder();
            m_recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            // MediaRecorder needs this order: source, output format, encoder and its parameters,
            // output file, then prepare. Reordering throws IllegalStateException.
            m_recorder.setOutputFormat(a[5]);
            m_recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            m_recorder.setVideoSize(a[0], a[1]);
            m_recorder.setVideoEncodingBitRate(a[2]);
            m_recorder.setVideoFrameRate(a[4]);
            // The time limit is in seconds, so 30 becomes 30000 ms; reaching it fires the info
            // listener below.
            m_recorder.setMaxDuration(a[3] * 1000);
            Uri uri = Uri.parse(m_recordUri);
            if ("content".equals(uri.getScheme())) {
                m_recorder.setOutputFile(getContentResolver().openFileDescriptor(uri, "w").getFileDescriptor());
            } else {
                m_recorder.setOutputFile(uri.getPath());
            }
            m_recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopScreenRecording();
                    }
                }
            });
            m_recorder.prepare();
            // The recorder's input surface exists only after prepare(), so the virtual display is
            // created here. It mirrors the screen into that surface at the requested size and the
            // screen density.
            m_display = m_projection.createVirtualDisplay("neox_screen_record", a[0], a[1],
                    getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    m_recorder.getSurface(), null, null);
            m_recorder.start();
        } catch (Exception e) {
            Log.e("neox", "startScreenRecording: " + e);
            // A failure at any setup step releases whatever was already created, so
            // isScreenRecording reports 0 again.
            stopScreenRecording();
        }
    }

    @Override
    public int isScreenRecording() {
        return m_recorder != null ? 1 : 0;
    }

    @Override
    public void stopScreenRecording() {
        if (m_recorder != null) {
            try {
                // stop() throws when no valid data was recorded, for example right after start.
                // The recorder is released either way.
                m_recorder.stop();
            } catch (Exception e) {
                Log.e("neox", "stopScreenRecording: " + e);
            }
            m_recorder.release();
            m_recorder = null;
        }
        if (m_display != null) {
            m_display.release();
            m_display = null;
        }
        if (m_projection != null) {
            // Stopping the projection fires the onStop callback registered above, which calls this
            // method again. Clearing the field first leaves that call nothing to release.
            MediaProjection p = m_projection;
            m_projection = null;
            p.stop();
        }
    }
}
