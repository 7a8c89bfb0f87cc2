package com.netease.insightar.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Provide camera events and setting capabilities.
 */
public class CameraInterface {
    static String logTag;

    /**
     * Values of cameraState, which isCameraWorking returns. A new object starts at
     * CAMERA_NOT_OPEND.
     */
    public static int CAMERA_NOT_OPEND = 0;
    public static int CAMERA_OPENING = 1;
    public static int CAMERA_OPENNED = 2;
    public static int CAMERA_CLOSING = 3;
    public static int CAMERA_CLOSED = 4;

    final static int DEFAULT_BUFFER_SIZE = 56;

    //focus mode
    final static int AUTO_FOCUS_OFF = 0;
    final static int AUTO_FOCUS_ON = 1;

    private static CameraInterface instance = null;
    private double startTimeSeconds;
    int width;
    int height;
    float fovX;

    double lastTimestamp = 0;
    double elapsedTime = 0;
    int frameCount = 0;
    int imagePixelFormat;
    // Auto focus
    int autoFocusMode = AUTO_FOCUS_ON;
    int cameraOrientation = 3;
    boolean isRunning = false;
    protected int cameraState = CAMERA_NOT_OPEND;
    int frameCounter = 0;

    /**
     * Get camera instance.
     *
     * @return the camera instance
     */
    public static CameraInterface getInstance() {

        // Created lazily and only once. API levels below 22 (LOLLIPOP_MR1) get Camera1Interface
        // and later levels get Camera2Interface, and every later call returns that same object.
        if (instance == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                instance = new Camera1Interface();
            } else {
                instance = new Camera2Interface();
                Log.i(logTag, "-ar- new Camera2Interface() ");
            }
        }
        return instance;
    }

    /**
     * Native entry points that pass camera events and frames to the engine.
     */
    protected native void onCameraChangedNative(float fovX, int width, int height, int focusMode, int focalDistance);

    protected native void onCameraDisconnectedNative();

    protected native void onCameraErrorNative(int errorCode);

    protected native void onCameraOpenedNative(float fovX, int width, int height, int focusMode, int focalDistance);

    protected native void onFrameDataNative(byte[] cameraFrameData, double timestamp);

    protected native void onPictureTakedNative(boolean success, String filepath);

    /*Focus*/
    /*
     * Handle auto focus; does nothing here
    */
    protected void enableAutoFocus() {
    }

    /*
     * Handle manual focus; does nothing here
     */
    protected void setManualFocus(float lensDistance) {
    }

    /**
     * Set camera focus.
     *
     * @param enableAutoFocus enable auto focus
     * @param lensDistance    lens distance
     */
    public void setCameraAutoFocus(boolean enableAutoFocus, float lensDistance) {
        // true goes to enableAutoFocus and false goes to setManualFocus with lensDistance. Both do
        // nothing in this base class, so subclasses must override them.
        if (enableAutoFocus)
            enableAutoFocus();
        else
            setManualFocus(lensDistance);
    }


    /*
     * Not supported here, always 0
     */
    public float getExposureDuration() {
        return 0f;
    }

    /**
     * Get camera fov x.
     *
     * @return the fov x
     */
    public float getFOVX() {
        return fovX;
    }


    public int getHeight() {
        return height;
    }

    /**
     * Get camera fps.
     *
     * @return frames counted per second since the camera was started
     */
    public float getCameraFPS() {
        // Frames counted since startCamera divided by seconds since startCamera, e.g. 300 frames
        // after 10 s gives 30. Just after start, elapsed is near 0, so the result can be huge,
        // Infinity, or NaN for 0/0.
        double now = System.currentTimeMillis() / 1000.0;
        float elapsed = (float) (now - startTimeSeconds);
        float fps = (float) frameCounter / elapsed;
        return fps;
    }

    /*
     * Not supported here, always 0
     */
    public float getCameraAperture() {
        return 0f;
    }

    /*
     * Not supported here, always 0
     */
    public float getISO() {
        return 0f;
    }

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Get image pixel format.
     *
     * @return the image pixel format
     */
    public int getImagePixelFormat() {
        return imagePixelFormat;
    }

    /**
     * Lock auto exposure
     */
    public void lockAE() {
    }

    /*
     * Get the camera state
     */
    public int isCameraWorking() {
        return cameraState;
    }

    /**
     * Take picture .
     *
     * @param filePath      file path
     * @param byteFrameData raw byte frame data
     * @param width         picture width
     * @param height        picture height
     */
    public void takePicture(final String filePath, final byte[] byteFrameData, final int width, final int height) {
        // The bytes are copied raw into the bitmap at 4 bytes per pixel, so byteFrameData must
        // hold at least width*height*4 bytes (640x480 needs 1,228,800). copyPixelsFromBuffer
        // throws if the buffer is shorter.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(byteFrameData));

        // The JPEG encode and file write run on a new thread, so this method returns before the
        // file exists. The outcome arrives through onPictureTakedNative.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(filePath));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    onPictureTakedNative(true, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the native side gets false and an empty path instead of the
                    // requested one.
                    onPictureTakedNative(false, "");
                }
            }
        }).start();
    }

    /**
     * Start camera.
     *
     * @param context         context
     * @param width           camera width
     * @param height          camera height
     * @param enableAutoFocus enable auto focus
     * @return status code
     */
    public int startCamera(Context context, int width, int height, boolean enableAutoFocus) {
        // Saves the requested size and resets the counters and the FPS start time. This base
        // version opens nothing and always returns 0.
        this.width = width;
        this.height = height;
        lastTimestamp = 0;
        frameCount = 0;
        frameCounter = 0;
        startTimeSeconds = System.currentTimeMillis() / 1000.0;

        if (enableAutoFocus)
            autoFocusMode = AUTO_FOCUS_ON;
        else
            autoFocusMode = AUTO_FOCUS_OFF;

        return 0;
    }

    /**
     * Stop camera.
     *
     * @return status code
     */
    public int stopCamera() {
        // frameCounter and startTimeSeconds are left as they are, so getCameraFPS still measures
        // from the last start.
        lastTimestamp = 0;
        frameCount = 0;
        return 1;
    }
}
