/*
 * Hosts an AMap map that UnityGLRenderer draws offscreen, and exposes camera, projection, circle,
 * custom-building and touch-input calls to a host caller. The constructor takes the renderer
 * singleton's map and sets the initial camera and gestures. startContextThread then starts an
 * NXAMapGLThread that renders into the texture mTexName and shares m_shouldRender with it; destroy
 * clears that flag and joins the thread. After uninitialize clears m_amap, most map calls do
 * nothing or return 0 or null. Touches arrive either as flat pointer arrays through onMotionEvent,
 * which filters them against m_width by m_height, or as per-call touch lists through
 * mapTouchesBegan, Moved and Ended, which build one- and two-finger MotionEvents; both paths end
 * in UnityGLRenderer.onTouch.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.ConditionVariable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.UnityGLRenderer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.BuildingOverlayManager;
import com.amap.api.maps.model.BuildingOverlayOptions;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

public class NXMapViewContainer {

    private enum NXMapViewBool {
        FALSE, TRUE
    }

    /**
     * These equal MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_MOVE, which is why the touch
     * helpers can pass the literals 0, 1 and 2 to touchTwo.
     */
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;
    /**
     * Offsets inside each pointer's block of PC_ITEM_COUNT floats in the pc array given to
     * onMotionEvent; for example, pointer 2's x sits at pc[2 * 9 + 7] = pc[25] and its y at
     * pc[26].
     */
    private static final int PC_ORIENTATION = 0;
    private static final int PC_PRESSURE = 1;
    private static final int PC_SIZE = 2;
    private static final int PC_TOOLMAJOR = 3;
    private static final int PC_TOOLMINOR = 4;
    private static final int PC_TOUCHMAJOR = 5;
    private static final int PC_TOUCHMINOR = 6;
    private static final int PC_X = 7;
    private static final int PC_Y = 8;
    private static final int PC_ITEM_COUNT = 9;
    /**
     * Offsets inside each pointer's pair of ints in the pp array, so pointer 1's id is pp[2] and
     * its tool type is pp[3].
     */
    private static final int PP_ID = 0;
    private static final int PP_TOOLTYPE = 1;
    private static final int PP_ITEM_COUNT = 2;

    /**
     * GL texture name handed to the render thread, which draws the map into it.
     */
    private int mTexName;
    /**
     * Default render size; it is also the touch area that onMotionEvent accepts new pointers in.
     */
    private int m_width = 512;
    private int m_height = 512;

    /**
     * Next circle id to hand out; it starts at 1, so the 0 that addCircle returns on failure never
     * names a circle.
     */
    protected int m_id = 1;
    private SparseArray<Circle> m_circles = new SparseArray<>();
    /**
     * Factor that locationToPixel multiplies screen coordinates by; no other method reads it.
     */
    protected float m_adaptScale = 1.0f;
    private AMap m_amap = null;
    private BuildingOverlayManager m_buildingOverlayManager = null;
    /**
     * Used only for the start-up handshake in startContextThread, then set back to null.
     */
    private ConditionVariable mHandler = null;
    private NXAMapGLThread m_thread = null;
    private Activity mCtx;

    /**
     * Ids of pointers whose down landed inside the render area; onMotionEvent forwards only these
     * pointers until they lift or the gesture is cancelled.
     */
    private HashSet<Integer> m_valid_pointers = new HashSet<>();

    /**
     * First finger's down position; when a second finger arrives it becomes pointer 0 of the
     * synthesized two-finger events.
     */
    private float[] m_startPos = {0, 0};
    /**
     * Fingers currently down, as counted by mapTouchesBegan and mapTouchesEnded; it never drops
     * below 0.
     */
    private int m_fingerCount = 0;
    /**
     * Wall-clock time of the last forwarded move, used to throttle mapTouchesMoved.
     */
    private long m_prevMoveMillis = 0;
    /**
     * Position of the first finger lifted from a two-finger gesture; the lift is only sent once
     * the second finger ends too.
     */
    private float[] m_endPos = {0, 0};
    private boolean m_twoFingerEnded = false;

    /**
     * Stop flag shared with the render thread; it is created in startContextThread and cleared in
     * destroy, so destroy must follow startContextThread.
     */
    private AtomicBoolean m_shouldRender;

    public NXMapViewContainer(Activity ctx, int texName) {
        // The application context is handed to the renderer singleton before its map is fetched on
        // the next lines.
        UnityGLRenderer.getInstance().setContext(ctx.getApplicationContext());

        mCtx = ctx;
        mTexName = texName;

        m_amap = UnityGLRenderer.getInstance().getMap();

        // The start zoom is two levels below the map's maximum, whatever maximum the map reports.
        CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngZoom(new LatLng(23.126227030000000000, 113.373323230000000000), m_amap.getMaxZoomLevel() - 2.0f);
        m_amap.moveCamera(cameraupdate);
        m_amap.showBuildings(false);
        m_amap.showMapText(false);
        m_buildingOverlayManager = m_amap.getBuildingOverlayManager();

        UiSettings settings = m_amap.getUiSettings();
        settings.setRotateGesturesEnabled(true);
        settings.setTiltGesturesEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(true);
    }

    /**
     * Each path is applied only when it is non-null and non-empty, but custom styling is switched
     * on in every case, even if all three paths are skipped.
     */
    public void setTextureInfo(String customMapStyleFilePath, String customMapTexturePath, String customSkyTexturePath) {
        if (customMapStyleFilePath != null && customMapStyleFilePath.length() > 0)
            m_amap.setCustomMapStylePath(customMapStyleFilePath);
        if (customMapTexturePath != null && customMapTexturePath.length() > 0)
            m_amap.setCustomTextureResourcePath(customMapTexturePath);
        if (customSkyTexturePath != null && customSkyTexturePath.length() > 0)
            m_amap.setCustomSkyDayResourcePath(customSkyTexturePath);
        m_amap.setMapCustomEnable(true);
    }

    public void setMinZoom(float minZoom) {
        m_amap.setMinZoomLevel(minZoom);
    }

    public void setMaxZoom(float maxZoom) {
        m_amap.setMaxZoomLevel(maxZoom);
    }

    /**
     * Close the ConditionVariable, start the thread and block until the thread opens it again.
     * Only then is the size pushed and the thread stored in m_thread, so pass-through calls see
     * null until the thread is running. If start throws, m_thread stays null and those calls do
     * nothing.
     */
    public void startContextThread() {
        m_shouldRender = new AtomicBoolean(true);

        mHandler = new ConditionVariable();
        m_thread = null;
        final NXAMapGLThread thd = new NXAMapGLThread(mHandler, mTexName, m_shouldRender);
        try {
            mHandler.close();
            thd.start();
            mHandler.block();
            mHandler = null;
            thd.setSize(m_width, m_height);
            m_thread = thd;

        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing m_amap turns most public calls into no-ops and makes the building loader thread
     * stop at its next check; the render thread keeps running until destroy. Circle ids are
     * forgotten, so later removeCircle calls for them do nothing.
     */
    public void uninitialize() {
        m_buildingOverlayManager = null;
        m_amap = null;
        m_fingerCount = 0;
        m_circles.clear();
    }

    /**
     * The field is nulled before the stop flag is set, so other callers stop reaching the thread.
     * join then waits until the render loop has seen the flag and exited.
     */
    void destroy() {
        NXAMapGLThread thread = m_thread;

        m_thread = null;
        m_shouldRender.set(false);
        try {
            if (thread != null) {
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is read once into a local, so the null check and the call use the same thread
     * object even if destroy runs meanwhile.
     */
    void onResume() {
        UnityGLRenderer.getInstance().onResume();
        NXAMapGLThread thd = m_thread;
        if (thd != null) {
            thd.resumeRender();
        }
    }

    void onPause() {
        UnityGLRenderer.getInstance().onPause();
        NXAMapGLThread thd = m_thread;
        if (thd != null) {
            thd.pauseRender();
        }
    }

    void onDestroy() {
        UnityGLRenderer.getInstance().onDestroy();
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    /**
     * The three external-update calls forward to the render thread when one exists;
     * needUpdateExternal reports false when there is none.
     */
    public void updateExternal() {
        NXAMapGLThread thd = m_thread;
        if (thd != null) {
            thd.updateExternal();
        }
    }

    public boolean needUpdateExternal() {
        NXAMapGLThread thd = m_thread;
        if (thd != null) {
            return thd.needUpdateExternal();
        }

        return false;
    }

    public void doUpdateExternal() {
        NXAMapGLThread thd = m_thread;
        if (thd != null) {
            thd.doUpdateExternal();
        }
    }

    /**
     * The size is stored even without a thread, so a later startContextThread applies it, and
     * onMotionEvent uses it at once as the touch bounds.
     */
    public void setSize(int width, int height) {
        m_width = width;
        m_height = height;

        NXAMapGLThread thd = m_thread;
        if (thd != null) {
            thd.setSize(width, height);
        }
    }

    public int[] getSize() {
        int[] result = {m_width, m_height};
        return result;
    }

    /**
     * Input is taken as GPS coordinates and converted before use. degree becomes the camera tilt
     * and the bearing is reset to 0. An animated move always lasts 300 ms, with empty callbacks.
     */
    public void setLocation(float latitude, float longitude, boolean animation, float degree, float zoom) {
        if (m_amap != null) {
            CoordinateConverter converter = new CoordinateConverter(mCtx);
            converter.from(CoordinateConverter.CoordType.GPS);
            LatLng sourceLatLng = new LatLng(latitude, longitude);
            converter.coord(sourceLatLng);
            sourceLatLng = converter.convert();

            CameraUpdate cameraupdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(sourceLatLng, zoom, degree, 0));
            if (animation) {
                m_amap.animateCamera(cameraupdate, 300, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                m_amap.moveCamera(cameraupdate);
            }
        }
    }

    /**
     * Returns the camera target as the map holds it, without converting it back to GPS; the third
     * element is always 0.0, and null means the map was uninitialized.
     */
    public double[] getLocation() {
        if (m_amap != null) {
            CameraPosition campos = m_amap.getCameraPosition();
            double[] result = {campos.target.latitude, campos.target.longitude, 0.0};
            return result;
        }

        return null;
    }

    public void setAdaptScale(float scale) {
        m_adaptScale = scale;
    }

    /**
     * Unlike setLocation, no GPS conversion is applied and alt is ignored. The screen point is
     * scaled by m_adaptScale: with scale 2, a map point at (100, 200) returns (200, 400). Null is
     * returned when the map is gone or the projection gives no point.
     */
    public float[] locationToPixel(double lat, double lng, double alt) {
        if (m_amap != null) {
            LatLng sourceLatLng = new LatLng(lat, lng);
            Point p = m_amap.getProjection().toScreenLocation(sourceLatLng);

            if (p != null) {
                float[] result = {(float) p.x * m_adaptScale, (float) p.y * m_adaptScale};
                return result;
            }
        }

        return null;
    }

    /**
     * x and y are truncated to whole pixels, so 10.9 becomes 10, and m_adaptScale is not divided
     * out here.
     */
    public double[] pixelToLocation(float x, float y) {
        if (m_amap != null) {
            LatLng lla = m_amap.getProjection().fromScreenLocation(new Point((int) x, (int) y));

            double[] result = {lla.latitude, lla.longitude, 0.0};
            return result;
        }

        return null;
    }

    /**
     * Recenters on the converted GPS point at the new zoom, keeps the current tilt and resets the
     * bearing to 0.
     */
    public void setZoom(float zoom, float latitude, float longitude, boolean animation) {
        if (m_amap != null) {
            float tilt = m_amap.getCameraPosition().tilt;
            CoordinateConverter converter = new CoordinateConverter(mCtx);
            converter.from(CoordinateConverter.CoordType.GPS);
            LatLng sourceLatLng = new LatLng(latitude, longitude);
            converter.coord(sourceLatLng);
            sourceLatLng = converter.convert();

            CameraUpdate cameraupdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(sourceLatLng, zoom, tilt, 0));
            if (animation) {
                m_amap.animateCamera(cameraupdate, 300, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                m_amap.moveCamera(cameraupdate);
            }
        }
    }

    public float getZoom() {
        if (m_amap != null) {
            return m_amap.getCameraPosition().zoom;
        }

        return 0;
    }

    /**
     * Toggles every gesture at once; the per-gesture setters below can then change single gestures
     * again.
     */
    public void setControlEnabled(boolean enabled) {
        if (m_amap != null) {
            m_amap.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    public void setZoomEnabled(boolean enabled) {
        if (m_amap != null) {
            m_amap.getUiSettings().setZoomGesturesEnabled(enabled);
        }
    }

    public void setLabelEnabled(boolean enabled) {
        if (m_amap != null) {
            m_amap.showMapText(enabled);
        }
    }

    public void setBuildingEnabled(boolean enabled) {
        if (m_amap != null) {
            m_amap.showBuildings(enabled);
        }
    }

    public void setScrollEnabled(boolean enabled) {
        if (m_amap != null) {
            m_amap.getUiSettings().setScrollGesturesEnabled(enabled);
        }
    }

    public void setRotateEnabled(boolean enabled) {
        if (m_amap != null) {
            m_amap.getUiSettings().setRotateGesturesEnabled(enabled);
        }
    }

    public void setPitchEnabled(boolean enabled) {
        if (m_amap != null) {
            m_amap.getUiSettings().setTiltGesturesEnabled(enabled);
        }
    }

    /**
     * Keeps target, zoom and bearing and changes only the tilt; duration is cast to whole
     * milliseconds, dropping fractions.
     */
    public void setPitch(float degree, boolean animation, float duration) {
        if (m_amap != null) {
            CameraPosition campos = m_amap.getCameraPosition();
            CameraUpdate cameraupdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(campos.target, campos.zoom, degree, campos.bearing));
            if (animation) {
                m_amap.animateCamera(cameraupdate, (long) duration, null);
            } else {
                m_amap.moveCamera(cameraupdate);
            }
        }
    }

    public float getPitch() {
        if (m_amap != null) {
            return m_amap.getCameraPosition().tilt;
        }

        return 0;
    }

    /**
     * fillColorRGBX3 holds comma-separated red, green and blue values in 0 to 1; any further parts
     * are ignored. Fewer than three parts, or no map, returns 0. Example: "1,0.5,0" with alphaFill
     * 0.5 gives "7f" for alpha (127.5 truncated to 127), then "ff", "7f" and "00", so the fill is
     * 0x7fff7f00. Parsing as long and casting to int lets alphas of 0x80 or more become negative
     * ARGB ints.
     */
    public int addCircle(float latitude, float longitude, float radius, String fillColorRGBX3, float alphaFill) {
        if (m_amap != null) {
            String[] parts = fillColorRGBX3.split(",");
            if (parts.length < 3) {
                return 0;
            }

            // each ARGB channel takes exactly two hex digits
            String hexOfAlpha = "" + String.format("%02x", (int) (alphaFill * 255));
            for (int i = 0; i < 3; i++) {
                String hexStr = String.format("%02x", (int) (Float.parseFloat(parts[i]) * 255));
                hexOfAlpha = hexOfAlpha + hexStr;
            }
            int hexVal = (int) Long.parseLong(hexOfAlpha, 16);

            CoordinateConverter converter = new CoordinateConverter(mCtx);
            converter.from(CoordinateConverter.CoordType.GPS);
            LatLng sourceLatLng = new LatLng(latitude, longitude);
            converter.coord(sourceLatLng);
            sourceLatLng = converter.convert();

            // The radius is truncated to a whole number, and a zero stroke width leaves only the
            // fill visible.
            CircleOptions ops = new CircleOptions()
                    .center(sourceLatLng)
                    .fillColor(hexVal)
                    .radius((int)radius)
                    .strokeWidth(0.0f);

            // The id is taken before the circle is added and is then stored with it, so ids are
            // never reused within one container.
            int circleId = m_id++;
            Circle circle = m_amap.addCircle(ops);
            m_circles.put(circleId, circle);

            return circleId;
        }

        return 0;
    }

    /**
     * Unknown ids, including ids forgotten by uninitialize, are ignored.
     */
    public void removeCircle(int circleId) {
        Circle circle = m_circles.get(circleId);
        if (circle != null) {
            circle.remove();
            m_circles.remove(circleId);
        }
    }

    /**
     * The new center goes through the same GPS conversion as addCircle; unknown ids or a missing
     * map do nothing.
     */
    public void moveCircle(int circleId, float latitude, float longitude) {
        if (m_amap != null) {
            Circle circle = m_circles.get(circleId);
            if (circle != null) {
                if (circle instanceof Circle) {
                    Circle ring = (Circle) circle;

                    CoordinateConverter converter = new CoordinateConverter(mCtx);
                    converter.from(CoordinateConverter.CoordType.GPS);
                    LatLng sourceLatLng = new LatLng(latitude, longitude);
                    converter.coord(sourceLatLng);
                    sourceLatLng = converter.convert();

                    ring.setCenter(sourceLatLng);
                }
            }
        }
    }

    /**
     * Reads a file of big-endian floats: a count N, then N values for lnglat, then a count M, then
     * M values for heights. Results come back through element 0 of the two caller-supplied arrays.
     * Example: floats [4, a, b, c, d, 2, h1, h2] give lnglat[0] = {a, b, c, d} and heights[0] =
     * {h1, h2}. Any exception is printed and swallowed, leaving whatever was assigned so far.
     */
    public static void readBuildingData(Context context, float[][] lnglat, float[][] heights, String fileName) {
        FileInputStream inputFile = null;
        ByteArrayInputStream buffer = null;
        DataInputStream stream = null;
        try {
            int prevCount = -1;
            boolean lng = false;
            boolean lat = false;
            int i = 0;
            int k = 0;
            inputFile = new FileInputStream(fileName);
            byte[] readData = new byte[inputFile.available()];
            inputFile.read(readData);
            buffer = new ByteArrayInputStream(readData);
            stream = new DataInputStream(buffer);

            // i counts every float read, so i == 0 marks the first header; after that a header is
            // recognised when k reaches the current count.
            while (stream.available() > 0) {
                float d = stream.readFloat();
                if (i == 0) {
                    prevCount = (int) d;
                    lnglat[0] = new float[prevCount];
                    lng = true;
                    lat = false;
                    k = 0;
                } else if (k == prevCount) {
                    prevCount = (int) d;
                    heights[0] = new float[prevCount];
                    lng = false;
                    lat = true;
                    k = 0;
                } else {
                    if (lng) {
                        lnglat[0][k] = d;
                        k++;
                    } else if (lat) {
                        heights[0][k] = d;
                        k++;
                    }
                }
                i++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Spreads model indexes evenly over 0 to weight: index 3 of 4 models with weight 100 gives 100
     * / 4 * 3 = 75, truncated to an int.
     */
    private int changeIndex(int index, int modelCount, int weight) {
        float perweight = weight / (float) modelCount;
        return (int) (index * perweight);
    }

    /**
     * modelList is a comma-separated list of "model&texture[&minLevel]" items, and each item must
     * contain at least one '&'. The manager is configured on the calling thread. A background
     * thread then loads each model file from path + model name, and the texture from path +
     * texture name + ".png".
     */
    public void enableCustomBuilding(final String path, String modelList, final int totalCount, final int maxArea) {
        final String[] nameList = modelList.split(",");
        final int modelCount = nameList.length;
        m_buildingOverlayManager.setTotalSize(totalCount);
        m_buildingOverlayManager.setMaxBuildingArea(maxArea);
        m_buildingOverlayManager.setBuildingOverlayEnable(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                // Textures are cached by name, so items that share a texture name reuse one
                // descriptor instead of loading the file again.
                Dictionary<String, BitmapDescriptor> textures = new Hashtable<String, BitmapDescriptor>();
                for (String item : nameList) {
                    // m_amap is checked before and after each item, so uninitialize stops the
                    // loader at the next item boundary.
                    if (m_amap == null) break;

                    int weight = changeIndex(index, modelCount, totalCount);
                    index++;

                    // Single-element arrays serve as out-parameters for readBuildingData, which
                    // replaces element 0.
                    float[][] lng = {{}};
                    float[][] lat = {{}};
                    // 楼块属性，"模型文件名&纹理文件名&最小显示层级"
                    String[] subitem = item.split("&");

                    String modelName = subitem[0];
                    String textureName = subitem[1];
                    // Items without a third field show from zoom level 1.
                    int minLevel = 1;

                    if (subitem.length > 2) {
                        minLevel = Integer.parseInt(subitem[2]);
                    }

                    readBuildingData(mCtx, lng, lat, path + modelName);
                    BitmapDescriptor customBuildTexture = textures.get(textureName);
                    if (customBuildTexture == null) {
                        customBuildTexture = BitmapDescriptorFactory.fromPath(path + textureName + ".png");
                        textures.put(textureName, customBuildTexture);
                    }

                    // 绘制楼块顶面
                    BuildingOverlayOptions buildOptions = new BuildingOverlayOptions(lng[0], lat[0]);
                    // 此楼块的权重
                    buildOptions.setWeight(weight);
                    // 顶面贴图
                    buildOptions.setTexture(customBuildTexture);
                    // 设置楼块显示层级
                    buildOptions.setMinShowZoomLevel(minLevel);
                    // 添加楼块
                    if (m_buildingOverlayManager != null) {
                        m_buildingOverlayManager.appendBuindingOverlay(buildOptions);
                    }
                    if (m_amap == null) break;
                }
            }
        }).start();
    }

    /**
     * The four bounds getters read the bounding box of the visible region: north and east from its
     * northeast corner, south and west from its southwest corner. Each returns 0 without a map and
     * narrows the value to float.
     */
    public float getLatLngBoundsNorth() {
        if (m_amap != null) {
            VisibleRegion region = m_amap.getProjection().getVisibleRegion();
            LatLngBounds bounds = region.latLngBounds;
            return (float) bounds.northeast.latitude;
        }
        return 0.0f;
    }

    public float getLatLngBoundsEast() {
        if (m_amap != null) {
            VisibleRegion region = m_amap.getProjection().getVisibleRegion();
            LatLngBounds bounds = region.latLngBounds;
            return (float) bounds.northeast.longitude;
        }
        return 0.0f;
    }

    public float getLatLngBoundsSouth() {
        if (m_amap != null) {
            VisibleRegion region = m_amap.getProjection().getVisibleRegion();
            LatLngBounds bounds = region.latLngBounds;
            return (float) bounds.southwest.latitude;
        }
        return 0.0f;
    }

    public float getLatLngBoundsWest() {
        if (m_amap != null) {
            VisibleRegion region = m_amap.getProjection().getVisibleRegion();
            LatLngBounds bounds = region.latLngBounds;
            return (float) bounds.southwest.longitude;
        }
        return 0.0f;
    }

    public void onMotionEvent(long downTime, long eventTime, int action, int pointerCount, int[] pp, float[] pc, int metaState, int buttonState, float xPrecision, float yPrecision, int deviceId, int edgeFlags, int source, int flags) {
        if (m_amap != null) {
            // The pointer index is decoded only for pointer down and up; for every other action
            // downIndex stays 0.
            int act = action & MotionEvent.ACTION_MASK;
            int downIndex = 0;
            if (act == MotionEvent.ACTION_POINTER_DOWN || act == MotionEvent.ACTION_POINTER_UP) {
                downIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            }

            ArrayList<Integer> types = new ArrayList<>();
            // 去掉没有记录过的down event或者xy坐标不合法的事件
            if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_POINTER_DOWN) {
                // The new pointer's x and y come from its pc block. A down outside [0, width) by
                // [0, height) is dropped, and since its id is never recorded, all later events for
                // that pointer are filtered out too.
                int index = downIndex * PC_ITEM_COUNT + PC_X;
                float x = pc[index];
                float y = pc[index + 1];
                int id = pp[downIndex * PP_ITEM_COUNT + PP_ID];
                if (x < 0.f || y < 0.0f || x >= m_width || y >= m_height) {
                    return;
                }
                m_valid_pointers.add(id);

                // downCount counts the valid pointers before downIndex, which gives the new
                // pointer's index in the filtered list. Example: raw pointers [invalid, valid, new
                // at index 2] give types [1, 2] and downCount 1, so the map sees
                // ACTION_POINTER_DOWN for index 1.
                int downCount = 0;
                for (int i = 0; i < pointerCount; i++) {
                    id = pp[i * PP_ITEM_COUNT + PP_ID];
                    if (m_valid_pointers.contains(id)) {
                        types.add(i);
                        if (i < downIndex) {
                            downCount++;
                        }
                    }
                }

                // When the new pointer is the only valid one, a raw pointer-down is rewritten as
                // ACTION_DOWN, because the map has no other touch in progress.
                if (types.size() == 1) {
                    action = MotionEvent.ACTION_DOWN;
                } else if (types.size() > 1) {
                    action = MotionEvent.ACTION_POINTER_DOWN | (downCount << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                }
            } else {
                // Move, up and cancel keep only valid pointers. A lifting id is removed after it
                // is added to types, so the lifting pointer is still part of this final event.
                int upCount = 0;
                for (int i = 0; i < pointerCount; i++) {
                    int id = pp[i * PP_ITEM_COUNT + PP_ID];
                    if (m_valid_pointers.contains(id)) {
                        types.add(i);
                        if (i < downIndex) {
                            upCount++;
                        }

                        if (act == MotionEvent.ACTION_UP || (act == MotionEvent.ACTION_POINTER_UP && i == downIndex)) {
                            m_valid_pointers.remove(id);
                        }
                    }
                }

                // If valid pointers remain and the event held more than one, the pointer-up index
                // is remapped to the filtered list; otherwise the lift ends the gesture and
                // becomes ACTION_UP. Example: valid A at raw 0 and B lifting at raw 3 give upCount
                // 1, so ACTION_POINTER_UP for index 1.
                if (act == MotionEvent.ACTION_POINTER_UP) {
                    if (!m_valid_pointers.isEmpty() && types.size() != 1) {
                        action = MotionEvent.ACTION_POINTER_UP | (upCount << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                    } else {
                        action = MotionEvent.ACTION_UP;
                    }
                } else if (act == MotionEvent.ACTION_CANCEL) {
                    // A cancel forgets every pointer, but this event is still forwarded with the
                    // pointers collected above.
                    m_valid_pointers.clear();
                }
            }

            int validCount = types.size();
            // Nothing is forwarded when no valid pointer remains, for example moves of a pointer
            // that began outside the area.
            if (validCount == 0) {
                return;
            }

            MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[validCount];
            MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[validCount];

            // Rebuilds pointer data from the flat arrays, taking only the raw indexes kept in
            // types and preserving their order.
            for (int i = 0; i < types.size(); i++) {
                int index = types.get(i);
                pointerProperties[i] = new MotionEvent.PointerProperties();
                pointerCoords[i] = new MotionEvent.PointerCoords();
                pointerProperties[i].id = pp[index * PP_ITEM_COUNT + PP_ID];
                pointerProperties[i].toolType = pp[index * PP_ITEM_COUNT + PP_TOOLTYPE];
                pointerCoords[i].orientation = pc[index * PC_ITEM_COUNT + PC_ORIENTATION];
                pointerCoords[i].pressure = pc[index * PC_ITEM_COUNT + PC_PRESSURE];
                pointerCoords[i].size = pc[index * PC_ITEM_COUNT + PC_SIZE];
                pointerCoords[i].toolMajor = pc[index * PC_ITEM_COUNT + PC_TOOLMAJOR];
                pointerCoords[i].toolMinor = pc[index * PC_ITEM_COUNT + PC_TOOLMINOR];
                pointerCoords[i].touchMajor = pc[index * PC_ITEM_COUNT + PC_TOUCHMAJOR];
                pointerCoords[i].touchMinor = pc[index * PC_ITEM_COUNT + PC_TOUCHMINOR];
                pointerCoords[i].x = pc[index * PC_ITEM_COUNT + PC_X];
                pointerCoords[i].y = pc[index * PC_ITEM_COUNT + PC_Y];
            }

            // The event is recycled right after onTouch returns, so the renderer must finish with
            // it during that call.
            MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, types.size(), pointerProperties, pointerCoords,
                    metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            UnityGLRenderer.getInstance().onTouch(event);
            event.recycle();
        }
    }

    /**
     * Builds two-finger events with ids 0 and 1, both stamped with the current time. action 0
     * sends ACTION_DOWN with both pointers, then ACTION_POINTER_DOWN for index 1 (0x105). action 1
     * sends ACTION_POINTER_UP for index 1 (0x106), then ACTION_UP with pointer 0 only. action 2
     * sends ACTION_MOVE.
     */
    private void touchTwo(float xF, float yF, float xS, float yS, int action) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();

        MotionEvent event;

        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[2];
        MotionEvent.PointerCoords pointerCoordsF = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords pointerCoordsS = new MotionEvent.PointerCoords();
        pointerCoordsF.x = xF;
        pointerCoordsF.y = yF;
        pointerCoordsF.pressure = 1.0f;
        pointerCoordsF.size = 1.0f;
        pointerCoordsS.x = xS;
        pointerCoordsS.y = yS;
        pointerCoordsS.pressure = 1.0f;
        pointerCoordsS.size = 1.0f;
        pointerCoords[0] = pointerCoordsF;
        pointerCoords[1] = pointerCoordsS;

        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[2];

        MotionEvent.PointerProperties pointerPropertiesF = new MotionEvent.PointerProperties();
        MotionEvent.PointerProperties pointerPropertiesS = new MotionEvent.PointerProperties();
        pointerPropertiesF.id = 0;
        pointerPropertiesF.toolType = MotionEvent.TOOL_TYPE_FINGER;
        pointerPropertiesS.id = 1;
        pointerPropertiesS.toolType = MotionEvent.TOOL_TYPE_FINGER;
        pointerProperties[0] = pointerPropertiesF;
        pointerProperties[1] = pointerPropertiesS;

        event = MotionEvent.obtain(downTime, eventTime, action == MotionEvent.ACTION_UP ? (pointerPropertiesS.id << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_UP : action, 2, pointerProperties, pointerCoords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);

        if (event != null) {
            UnityGLRenderer.getInstance().onTouch(event);
        }

        if (action == MotionEvent.ACTION_DOWN) {
            // Reassigning action here makes the ACTION_UP test below false for a down sequence.
            action = pointerPropertiesS.id << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            event = MotionEvent.obtain(downTime, eventTime, action + MotionEvent.ACTION_POINTER_DOWN, 2, pointerProperties, pointerCoords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        }
        if (action == MotionEvent.ACTION_UP) {
            event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 1, pointerProperties, pointerCoords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        }

        if (event != null) {
            UnityGLRenderer.getInstance().onTouch(event);
        }
    }

    /**
     * Single-pointer event stamped with the current time, with metaState 0.
     */
    private void touchOne(float x, float y, int action) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();

        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        if (event != null) {
            UnityGLRenderer.getInstance().onTouch(event);
        }
    }

    /**
     * With no finger down, a single touch sends ACTION_DOWN and its position is stored. When one
     * finger is already down, the stored position and the new touch form a two-finger down pair.
     * Later fingers only raise the count, which grows by one per call whatever the array length.
     */
    public void mapTouchesBegan(int touchCount, float[] xArray, float[] yArray) {
        if(m_amap == null)
            return;

        if (xArray.length == 1 && m_fingerCount == 0) {
            touchOne(xArray[0], yArray[0], MotionEvent.ACTION_DOWN);
        }

        if (m_fingerCount == 0) {
            m_startPos[0] = xArray[0];
            m_startPos[1] = yArray[0];
        } else if (m_fingerCount == 1) {
            touchTwo(m_startPos[0], m_startPos[1], xArray[0], yArray[0], 0);
        }
        ++m_fingerCount;
    }

    /**
     * Moves are forwarded only more than 5 ms after the last forwarded one: moves at 100, 103 and
     * 107 ms send the first and the last. A single move needs exactly one counted finger; a
     * two-touch array is sent as a two-finger move whatever the count.
     */
    public void mapTouchesMoved(int touchCount, float[] xArray, float[] yArray) {
        if(m_amap == null)
            return;

        long curTime = Calendar.getInstance().getTimeInMillis();
        if (curTime - m_prevMoveMillis > 5) {
            if (xArray.length == 1 && m_fingerCount == 1) {
                touchOne(xArray[0], yArray[0], MotionEvent.ACTION_MOVE);
                m_prevMoveMillis = curTime;
            } else if (xArray.length == 2) {
                touchTwo(xArray[0], yArray[0], xArray[1], yArray[1], 2);
                m_prevMoveMillis = curTime;
            }
        }
    }

    /**
     * With two fingers down, the first lift only stores its position and sends nothing. The next
     * lift sends the pointer-up and up pair using the stored point, and a lone finger sends
     * ACTION_UP. The count is then lowered and clamped at 0.
     */
    public void mapTouchesEnded(int touchCount, float[] xArray, float[] yArray) {
        if(m_amap == null)
            return;

        if (m_fingerCount == 2) {
            m_endPos[0] = xArray[0];
            m_endPos[1] = yArray[0];
            m_twoFingerEnded = true;
        } else if (m_fingerCount == 1 && m_twoFingerEnded) {
            m_twoFingerEnded = false;
            touchTwo(m_endPos[0], m_endPos[1], xArray[0], yArray[0], 1);
        } else if (xArray.length == 1 && m_fingerCount == 1) {
            touchOne(xArray[0], yArray[0], MotionEvent.ACTION_UP);
        }

        --m_fingerCount;
        if (m_fingerCount < 0) {
            m_fingerCount = 0;
        }
    }

    /**
     * Fixed identifier for this map container.
     */
    public String getName() {
        return "amap";
    }
}
