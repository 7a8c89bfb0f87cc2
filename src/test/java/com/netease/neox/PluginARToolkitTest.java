package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.netease.onmyoji.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** The engine's calls to the "artoolkit" plug-in of a started Client; Robolectric's camera is the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PluginARToolkitTest.Engine.class, PluginARToolkitTest.Device.class})
public class PluginARToolkitTest {
    /** The engine's side of nativeOnPreviewFrame. */
    @Implements(CameraWrapper.class)
    public static class Engine {
        /**
         * The list is never cleared, so the exact-list checks at 73 and 80 hold only while this is
         * the one test that feeds it.
         */
        static final List<String> frames = new ArrayList<>();

        @Implementation
        protected static void nativeOnPreviewFrame(long handle, byte[] frame) {
            // Only the handle and the frame length are kept. The handle shows which connect() call
            // the frame belongs to: 42 below.
            frames.add(handle + ":" + frame.length);
        }
    }

    /** Robolectric's camera, remembering the one opened last. */
    @Implements(Camera.class)
    public static class Device extends ShadowCamera {
        static Camera opened;

        @Implementation
        protected static Camera open(int id) {
            // Remembers the Camera the plug-in opens, so the test can reach its parameters and its
            // shadow. ShadowCamera.open still does the actual opening.
            opened = ShadowCamera.open(id);
            return opened;
        }
    }

    @Test
    public void connectedCameraFeedsPreviewFramesToEngine() {
        ActivityController<Client> client = Robolectric.buildActivity(Client.class).setup();
        PluginARToolkit ar = (PluginARToolkit) client.get().getPlugin("artoolkit");
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Info for camera id 0 is registered before connect(42L, 0) opens that id. Orientation 90
        // is what PROPERTY_ORIENTATION reports at 69.
        ShadowCamera.addCameraInfo(0, info);

        CameraWrapper camera = ar.connect(42L, 0);
        // The parameters are set between connect and start, so they are in place when start runs.
        Camera.Parameters params = Device.opened.getParameters();   // what a phone's camera reports
        params.set("focal-length", "4.2");
        params.set("preview-fps-range-values", "(15000,30000)");
        params.set("preview-fps-range", "15000,30000");
        params.set("focus-mode-values", "auto,continuous-picture");
        Device.opened.setParameters(params);
        assertTrue(camera.start());
        assertEquals(90, camera.getProperty(CameraWrapper.PROPERTY_ORIENTATION));
        int width = camera.getProperty(CameraWrapper.PROPERTY_FRAMEWIDTH), height = camera.getProperty(CameraWrapper.PROPERTY_FRAMEHEIGHT);
        // A 4:2:0 frame of 12 bits per pixel, e.g. 640×480 gives 640 * 480 * 3 / 2 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        shadowOf(Device.opened).invokePreviewCallback(frame);
        assertEquals("[42:" + frame.length + "]", Engine.frames.toString());

        // the activity's pause stops the feed, its resume brings it back
        client.pause();
        // This frame arrives while paused and must not reach the engine, so only two entries are
        // expected at 80.
        shadowOf(Device.opened).invokePreviewCallback(frame);
        client.resume();
        shadowOf(Device.opened).invokePreviewCallback(frame);
        assertEquals("[42:" + frame.length + ", 42:" + frame.length + "]", Engine.frames.toString());

        camera.disconnect();
        // disconnect must release the camera, not just stop the preview.
        assertTrue(shadowOf(Device.opened).isReleased());
    }
}
