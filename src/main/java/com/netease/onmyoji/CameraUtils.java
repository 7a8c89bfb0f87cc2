/*
 * Process-wide camera2 helper. init stores the application context's CameraManager in the single
 * instance. The queries then find the first back-facing camera id and list a camera's output sizes
 * for a given consumer class. Before init the manager is null, so each query falls into its logged
 * catch and returns null.
 */
package com.netease.onmyoji;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Size;

import java.util.Arrays;
import java.util.List;

public class CameraUtils {
    private static CameraUtils m_instance = new CameraUtils();
    private CameraManager m_cameraManager;

    public static CameraUtils getInstance() {
        return m_instance;
    }

    public static void init(Context ctx) {
        m_instance.m_cameraManager = (CameraManager) ctx.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
    }

    public String getBackCameraId() {
        try {
            for (String id : m_cameraManager.getCameraIdList()) {
                Integer facing = m_cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // LENS_FACING may be absent, so it is null-checked. With no back camera the method
                // returns null.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    return id;
                }
            }
        } catch (Exception e) {
            Log.e("neox", "getBackCameraId: " + e);
        }
        return null;
    }

    public List<Size> getCameraOutputSizes(String cameraId, Class<?> klass) {
        try {
            StreamConfigurationMap map = m_cameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // A missing configuration map and a class with no sizes both give null rather than an
            // empty list.
            Size[] sizes = map == null ? null : map.getOutputSizes(klass);
            return sizes == null ? null : Arrays.asList(sizes);
        } catch (Exception e) {
            Log.e("neox", "getCameraOutputSizes: " + e);
            return null;
        }
    }
}
