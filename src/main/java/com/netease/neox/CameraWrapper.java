/*
 * Wraps the legacy android.hardware.Camera API so that preview frames are handed to native code
 * through nativeOnPreviewFrame, using the long handle supplied at connect time. Settings live in
 * an int array indexed by the PROPERTY_ constants. setProperty marks the array dirty, and
 * applyProperties pushes it into the camera parameters and then reads back the values the device
 * actually uses. The required call order is connect (open the camera and bind a SurfaceTexture),
 * then start (apply settings, size the frame buffer, begin preview), then onPause/onResume as the
 * host pauses, then disconnect to release everything. The stateful methods and the frame callback
 * lock on the instance.
 */
package com.netease.neox;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.util.Log;

import java.util.List;

/**
 * The class is registered with the camera as the preview callback and passed to autoFocus as the
 * focus callback.
 */
public class CameraWrapper implements android.hardware.Camera.PreviewCallback, android.hardware.Camera.AutoFocusCallback{
	// Property definitions
	public static final int PROPERTY_FRAMEWIDTH = 0;
	public static final int PROPERTY_FRAMEHEIGHT = 1;
	public static final int PROPERTY_FPS = 2;
	public static final int PROPERTY_FLASH_MODE = 3;
	public static final int PROPERTY_FOCUS_MODE = 4;
	public static final int PROPERTY_WHITE_BALANCE = 5;
	public static final int PROPERTY_ANTIBANDING = 6;
	public static final int PROPERTY_ORIENTATION = 7;
	public static final int PROPERTY_FOCAL_LENGTH = 8;
	public static final int PROPERTY_FACING = 9;
	/**
	 * This is the length of m_properties, so valid property indices run from 0 to 9.
	 */
	public static final int PROPERTY_NUM = 10;

	// White Balance Values
	public static final int WHITE_BALANCE_AUTO = 0;
	public static final int WHITE_BALANCE_CLOUDY_DAYLIGHT = 1;
	public static final int WHITE_BALANCE_DAYLIGHT = 2;
	public static final int WHITE_BALANCE_FLUORESCENT = 3;
	public static final int WHITE_BALANCE_INCANDESCENT = 4;
	public static final int WHITE_BALANCE_SHADE = 5;
	public static final int WHITE_BALANCE_TWILIGHT = 6;
	public static final int WHITE_BALANCE_WARM_FLUORESCENT = 7;

	// Antibanding Values
	public static final int ANTIBANDING_50HZ = 0;
	public static final int ANTIBANDING_60HZ = 1;
	public static final int ANTIBANDING_AUTO = 2;
	public static final int ANTIBANDING_OFF = 3;
	
	// Flash Mode Values
	public static final int FLASH_MODE_AUTO = 0;
	public static final int FLASH_MODE_OFF = 1;
	public static final int FLASH_MODE_ON = 2;
	public static final int FLASH_MODE_RED_EYE = 3;
	public static final int FLASH_MODE_TORCH = 4;

	// Focus Mode Values
	public static final int FOCUS_MODE_AUTO = 0;
	public static final int FOCUS_MODE_CONTINUOUS_PICTURE = 1;
	public static final int FOCUS_MODE_CONTINUOUS_VIDEO = 2;
	public static final int FOCUS_MODE_EDOF = 3;
	public static final int FOCUS_MODE_FIXED = 4;
	public static final int FOCUS_MODE_INFINITY = 5;
	public static final int FOCUS_MODE_MACRO = 6;
	
	// native handle
	private long m_handle = 0;
	/**
	 * Camera index used by getCameraInfo and open; applyProperties reuses it to re-read facing and
	 * orientation.
	 */
	private int m_index = 0;
	/**
	 * The owning plugin, which is told to drop this wrapper in disconnect.
	 */
	private PluginARToolkit m_holder;
	
	// api objects
	private android.hardware.Camera m_camera = null;
	private SurfaceTexture m_texture = null;
	/**
	 * A single buffer passed to addCallbackBuffer, sized in start to one preview frame and cleared
	 * by stop.
	 */
	private byte[] m_frame_buffer = null;
	/**
	 * Stops startPreview from running twice, and makes onPreviewFrame drop frames while preview is
	 * stopped.
	 */
	private boolean m_is_preview_started = false;

	// properties
	private int[] m_properties;
	/**
	 * When false, applyProperties returns at once, so repeated start calls do not reconfigure the
	 * camera.
	 */
	private boolean m_properties_dirty;
	
	/**
	 * Width and height start at 0 and are replaced by the camera's current preview size in
	 * applyProperties. The FPS of 30 becomes 30000 in the camera's fps-range units.
	 */
	public CameraWrapper(PluginARToolkit holder) {
		m_holder = holder;
		m_properties = new int[PROPERTY_NUM];
		m_properties[PROPERTY_FRAMEWIDTH] = 0;
		m_properties[PROPERTY_FRAMEHEIGHT] = 0;
		m_properties[PROPERTY_FPS] = 30;
		m_properties[PROPERTY_FLASH_MODE] = FLASH_MODE_AUTO;
		m_properties[PROPERTY_FOCUS_MODE] = FOCUS_MODE_CONTINUOUS_PICTURE;
		m_properties[PROPERTY_WHITE_BALANCE] = WHITE_BALANCE_AUTO;
		m_properties[PROPERTY_ANTIBANDING] = ANTIBANDING_AUTO;
		m_properties[PROPERTY_ORIENTATION] = 0;
		m_properties[PROPERTY_FOCAL_LENGTH] = 0;
		m_properties_dirty = true;
	}

	// Native function for native-code camera frame feed
	public static native void nativeOnPreviewFrame(long handle, byte[] frame);
	
	// camera is the index of the camera to open
	public boolean connect(long handle, int camera) {
		// Reads facing and orientation before opening, so those properties are filled even when
		// open fails. On any failure, stop releases whatever was already created and m_camera is
		// left null.
		synchronized (this) {
			m_handle = handle;
			m_index = camera;
			m_is_preview_started = false;

			android.hardware.Camera.CameraInfo camera_info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(m_index, camera_info);
			m_properties[PROPERTY_FACING] = camera_info.facing;
			m_properties[PROPERTY_ORIENTATION] = camera_info.orientation;
			m_properties_dirty = true;
			
			try {
				// Camera.open throws when the camera is in use or cannot be reached; the method
				// then reports false.
				m_camera = android.hardware.Camera.open(m_index);
			} catch (Exception e) {
				Log.e("NeoX", "Can't open camera! " + e.toString());
				stop();
				return false;
			}
			
			try {
				// Texture name 0 only gives the preview a target surface; frames reach this class
				// through the preview callback.
				m_texture = new SurfaceTexture(0);
			} catch (Exception e) {
				Log.e("NeoX", "Can't create surface texture! " + e.toString());
				stop();
				return false;
			}
			
			try {
				m_camera.setPreviewTexture(m_texture);
			} catch (Exception e) {
				Log.e("NeoX", "Can't set preview texture! " + e.toString());
				stop();
				return false;
			}
			
			return true;
		}
	}

	/**
	 * There is no bounds check, so an index outside 0..9 throws. Only a changed value sets the
	 * dirty flag, and it takes effect at the next applyProperties, which start calls.
	 */
	public void setProperty(int property, int value) {
		if (m_properties[property]!=value) {
			m_properties[property] = value;
			m_properties_dirty = true;
		}
	}
	
	public int getProperty(int property) {
		return m_properties[property];
	}
	
	/**
	 * Does nothing until connect has succeeded. The orientation is applied first and then
	 * overwritten by the sensor orientation from CameraInfo. Width and height come from the
	 * current preview size, so values set for them are replaced. FPS picks the first supported
	 * range that contains the request. Focus goes through updateFocusMode. The dirty flag clears
	 * only after setParameters returns.
	 */
	public void applyProperties() {
		synchronized (this) {
			if (!m_properties_dirty) return;
			if (m_camera==null) return;

			m_camera.setDisplayOrientation(m_properties[PROPERTY_ORIENTATION]);

			android.hardware.Camera.CameraInfo camera_info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(m_index, camera_info);
			m_properties[PROPERTY_FACING] = camera_info.facing;
			m_properties[PROPERTY_ORIENTATION] = camera_info.orientation;

			android.hardware.Camera.Parameters params = m_camera.getParameters();
			
			// frame size
			android.hardware.Camera.Size frame_size = params.getPreviewSize();
			m_properties[PROPERTY_FRAMEWIDTH] = frame_size.width;
			m_properties[PROPERTY_FRAMEHEIGHT] = frame_size.height;
			params.setPreviewSize(m_properties[PROPERTY_FRAMEWIDTH], m_properties[PROPERTY_FRAMEHEIGHT]);

			// focal length
			m_properties[PROPERTY_FOCAL_LENGTH] = (int)params.getFocalLength();

			// fps
			int fps = m_properties[PROPERTY_FPS]*1000;
			// Example: a request of 30 gives 30000, which is accepted by a range [15000,30000]. If
			// no range contains it, the existing range is kept.
			List<int[]> fps_list = params.getSupportedPreviewFpsRange();
			for (int[] range : fps_list) {
				if (fps<range[0]) continue;
				if (fps>range[1]) continue;
				
				params.setPreviewFpsRange(range[0], range[1]);
				break;
			}
			int[] real_fps_range = new int[2];
			params.getPreviewFpsRange(real_fps_range);
		    // The stored value is the midpoint in whole frames per second, using integer division:
		    // (15000+30000)/2000 = 22.
		    m_properties[PROPERTY_FPS] = (real_fps_range[0]+real_fps_range[1])/2000;
		    
			// focus mode
			updateFocusMode(params);

			m_camera.setParameters(params);
			m_properties_dirty = false;
		}
	}
	
	// android.hardware.Camera.PreviewCallback
	@Override
	public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
		// The lock shares state with start, stop and onPause. Frames arriving before start or
		// after stop are ignored.
		synchronized (this) {
			if (!m_is_preview_started) return;
			if (m_frame_buffer==null) return;

			CameraWrapper.nativeOnPreviewFrame(m_handle, data);

			// Re-queues the one preallocated buffer so that the camera can deliver the next frame.
			camera.addCallbackBuffer(m_frame_buffer);
		}
	}
	
	// android.hardware.Camera.AutoFocusCallback
	@Override
	public void onAutoFocus(boolean success, android.hardware.Camera camera) {
	}
	
	/**
	 * Releases the camera and texture first, then removes this wrapper from the holder's list. To
	 * reuse the wrapper, connect must be called again.
	 */
	public void disconnect() {
		synchronized (this) {
			stop();

			if (m_holder!=null) {
				m_holder.disconnect(this);
			}
		}
	}
	
	/**
	 * Returns false unless connect succeeded. Example buffer size: 640x480 with a 12-bit preview
	 * format gives 640*480*12/8 = 460800 bytes. An existing buffer is kept when its length already
	 * matches.
	 */
	public boolean start() {
		synchronized (this) {
			if (m_camera==null) {
				return false;
			}

			applyProperties();

			int buffer_size = m_properties[PROPERTY_FRAMEWIDTH]*m_properties[PROPERTY_FRAMEHEIGHT]*ImageFormat.getBitsPerPixel(m_camera.getParameters().getPreviewFormat())/8;
			if (m_frame_buffer==null || m_frame_buffer.length!=buffer_size) {
				m_frame_buffer = new byte[buffer_size];
			}
			
			// startPreview returns at once when preview is already running, so calling start twice
			// leaves one active preview.
			startPreview();
			m_is_preview_started = true;
			
			return true;
		}
	}

	/**
	 * Called with the lock held. Preview is stopped before release, and the buffer and texture are
	 * cleared so that a later start reallocates the buffer.
	 */
	private void stop() {
		if (m_frame_buffer!=null) {
			m_frame_buffer = null;
		}
		if (m_camera!=null) {
			stopPreview();

			m_camera.release();
			m_camera = null;
		}
		if (m_texture!=null) {
			m_texture.release();
			m_texture = null;
		}
	}

	/**
	 * Removes the callback and clears the started flag, so onResume can restart preview.
	 */
	public void onPause() {
		synchronized (this) {
			stopPreview();
		}
	}
	
	/**
	 * Restarts only a connected camera whose preview is stopped, reusing the existing buffer and
	 * settings.
	 */
	public void onResume() {
		synchronized (this) {
			if (m_camera!=null && !m_is_preview_started) {
				startPreview();
				m_is_preview_started = true;
			}
		}
	}

	/**
	 * Registers the buffer, then the callback, then starts preview. Auto and macro focus modes do
	 * not focus continuously, so a single autoFocus is requested for them. A RuntimeException is
	 * printed and not rethrown; the caller still sets the started flag.
	 */
	private void startPreview() {
		if (m_camera!=null && !m_is_preview_started) {
			try {
				// Register the buffer that we created earlier
				m_camera.addCallbackBuffer(m_frame_buffer);
				m_camera.setPreviewCallback(this);
				m_camera.startPreview();
				int focus_mode = m_properties[PROPERTY_FOCUS_MODE];
				if (focus_mode==FOCUS_MODE_AUTO || focus_mode==FOCUS_MODE_MACRO) {
					m_camera.autoFocus(this);
				}
			} 
			catch (RuntimeException e) {
			    e.printStackTrace(); 
			}
		}
	}
	
	/**
	 * Cancels autofocus only for the modes where startPreview requested it.
	 */
	private void stopPreview() {
		if (m_camera!=null) {
			int focus_mode = m_properties[PROPERTY_FOCUS_MODE];
			if (focus_mode==FOCUS_MODE_AUTO || focus_mode==FOCUS_MODE_MACRO) {
				m_camera.cancelAutoFocus();
			}
			m_camera.setPreviewCallback(null);
			m_camera.stopPreview();
			m_is_preview_started = false;
		}
	}
	
	/**
	 * Maps the stored constant to the Android focus string when the device supports that mode.
	 * Otherwise it keeps the camera's current mode and writes the matching constant back. Example:
	 * macro is requested on a device without it and the current mode is continuous-picture, so the
	 * property becomes FOCUS_MODE_CONTINUOUS_PICTURE. A current mode outside the seven listed
	 * leaves the property unchanged.
	 */
	private void updateFocusMode(android.hardware.Camera.Parameters params) {
		List<String> fm_list = params.getSupportedFocusModes();
		
		String fm = null;
		switch (m_properties[PROPERTY_FOCUS_MODE]) {
		case FOCUS_MODE_AUTO:
			if (fm_list.contains(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
				fm = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
			}
			break;
		case FOCUS_MODE_CONTINUOUS_PICTURE:
			if (fm_list.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				fm = android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
			}
			break;
		case FOCUS_MODE_CONTINUOUS_VIDEO:
			if (fm_list.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				fm = android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			}
			break;
		case FOCUS_MODE_EDOF:
			if (fm_list.contains(android.hardware.Camera.Parameters.FOCUS_MODE_EDOF)) {
				fm = android.hardware.Camera.Parameters.FOCUS_MODE_EDOF;
			}
			break;
		case FOCUS_MODE_FIXED:
			if (fm_list.contains(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED)) {
				fm = android.hardware.Camera.Parameters.FOCUS_MODE_FIXED;
			}
			break;
		case FOCUS_MODE_INFINITY:
			if (fm_list.contains(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY)) {
				fm = android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY;
			}
			break;
		case FOCUS_MODE_MACRO:
			if (fm_list.contains(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
				fm = android.hardware.Camera.Parameters.FOCUS_MODE_MACRO;
			}
			break;
		}
		if (fm!=null) {
			params.setFocusMode(fm);
		} else {
			fm = params.getFocusMode();
			if (fm.equals(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
				m_properties[PROPERTY_FOCUS_MODE] = FOCUS_MODE_AUTO;
			} else if (fm.equals(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				m_properties[PROPERTY_FOCUS_MODE] = FOCUS_MODE_CONTINUOUS_PICTURE;
			} else if (fm.equals(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				m_properties[PROPERTY_FOCUS_MODE] = FOCUS_MODE_CONTINUOUS_VIDEO; 
			} else if (fm.equals(android.hardware.Camera.Parameters.FOCUS_MODE_EDOF)) {
				m_properties[PROPERTY_FOCUS_MODE] = FOCUS_MODE_EDOF;
			} else if (fm.equals(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED)) {
				m_properties[PROPERTY_FOCUS_MODE] = FOCUS_MODE_FIXED; 
			} else if (fm.equals(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY)) {
				m_properties[PROPERTY_FOCUS_MODE] = FOCUS_MODE_INFINITY;
			} else if (fm.equals(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
				m_properties[PROPERTY_FOCUS_MODE] = FOCUS_MODE_MACRO;
			}
		}
	}

}
