/*
 * Streams linear-acceleration, gyroscope and gravity readings into native code through one shared
 * instance. start finds the three sensors and starts a dedicated handler thread. It then registers
 * one listener on that thread at the fastest rate, so every callback runs there; stop quits the
 * thread and unregisters the listener. The listener stores each reading in its sensor's array,
 * shifts the sensor timestamp onto wall-clock seconds and forwards it with a sensor index. Start
 * failures are returned as a code and also reported through onSensorErrorNative.
 */
package com.netease.insightar.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.netease.insightar.utils.InsightLog;

/**
 * Provide imu(inertial measurement unit) event.
 */
public class IMUInterface {
    private static final String tag = "IMUInterface";

    //Sensor value index
    private static final int ACCEL_INDEX = 0;
    /**
     * Values 0 and 1 also select the acceleration and gyroscope slots of the per-sensor arrays
     * below.
     */
    private static final int GYRO_INDEX = 1;
    private static final int GRAVITY_INDEX = 2;


    //State of the service
    private static final int STATE_STOPPED = 0;
    private static final int STATE_STARTED = 1;

    /**
     * Created lazily by getInstance; the constructor is private, so all callers share the same
     * sensor state.
     */
    private static IMUInterface instance = null;

    private SensorManager sensorManager = null;
    // Define sensors
    private Sensor accelerometer;
    private Sensor gyroscope;
    private Sensor gravitySensor;
    // State of the service
    private int state = STATE_STOPPED;

    /**
     * Sensor callbacks are delivered on this thread's looper through handler; both are replaced on
     * each start and cleared by stopHandlerThread.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    private int sampleCounts[] = new int[4];  // # of events for each sensor
    private double firstEventTimes[] = new double[4];  // Sensor time of the 2nd event for each sensor
    private double startTimes[] = new double[4];  // Wall-clock time in secs when we received our 1st event
    /**
     * Reused for every event of their sensor: the values are overwritten in place before each
     * onIMUDataNative call.
     */
    private double accelValues[] = new double[3];
    private double gyroValues[] = new double[3];
    private double timestamps[] = new double[4];
    private double gravityValues[] = new double[3];


    private IMUInterface() {
        state = STATE_STOPPED;
    }

    /**
     * Quits any earlier thread first, so repeated starts leave a single IMU thread; the Handler is
     * built after start() so that getLooper returns the running thread's looper.
     */
    private void startHandlerThread() {
        if (null != handlerThread) {
            stopHandlerThread();
        }
        handlerThread = new HandlerThread("IMU");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * HandlerThread.quit discards pending messages, so sensor events queued but not yet delivered
     * are dropped.
     */
    private void stopHandlerThread() {
        handlerThread.quit();
        handler = null;
        handlerThread = null;
    }

    /**
     * Get IMU instance.
     *
     * @return the IMU instance
     */
    synchronized public static IMUInterface getInstance() {
        // Guarded by the method's class lock, so concurrent first calls create only one instance.
        if (instance == null) {
            instance = new IMUInterface();
        }
        return instance;
    }

    /**
     * index is 0, 1 or 2, imuData holds x, y and z, and timestamp is in wall-clock seconds.
     */
    private native void onIMUDataNative(int index, double[] imuData, double timestamp);

    private native void onSensorErrorNative(int error);

    private native void onSensorStartedNative();

    /**
     * Start sensor. Return error code or 0 if no errors
     *
     * @param context context
     * @return status code
     */
    public int start(Context context) {
        Log.i(tag, "-ar- start imu");

        // A second start while running reports success without re-registering listeners or
        // resetting the counters.
        if (state == STATE_STARTED) {
            return 0;
        }

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            InsightLog.e(tag, "Cannot access SensorManager");
            state = STATE_STOPPED;
            // Codes 6 to 9 are each sent to native code and returned, and state stays stopped for
            // each of them.
            onSensorErrorNative(6);
            return 6;
        }

        // Initialize sensors
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // getDefaultSensor returns null when the device lacks that sensor type; the checks below
        // turn that into codes 7, 8 and 9, in that order.
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

        // The thread must exist before registration, because each registerListener call passes its
        // handler.
        startHandlerThread();
        if (accelerometer == null) {
            InsightLog.e(tag, "No acce Sensor");
            onSensorErrorNative(7);
            return 7;
        }

        if (gyroscope == null) {
            InsightLog.e(tag, "No gyro Sensor");
            onSensorErrorNative(8);
            return 8;
        }

        if (gravitySensor == null) {
            InsightLog.e(tag, "No grav Sensor");
            onSensorErrorNative(9);
            return 9;
        }

        // Initialize the state associated with the sensors
        sampleCounts[ACCEL_INDEX] = sampleCounts[GYRO_INDEX] = sampleCounts[GRAVITY_INDEX] = sampleCounts[3] = 0;
        // Zeroed counts restart the two-event timestamp calibration for every sensor on each full
        // start.
        firstEventTimes[ACCEL_INDEX] = firstEventTimes[GYRO_INDEX] = firstEventTimes[GRAVITY_INDEX] = firstEventTimes[3] = 0.0;
        startTimes[ACCEL_INDEX] = startTimes[GYRO_INDEX] = startTimes[GRAVITY_INDEX] = startTimes[3] = 0.0;

        // Start acce sensor
        if (accelerometer != null)
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST, handler);

        // Start gyro sensor
        if (gyroscope != null)
            sensorManager.registerListener(sensorListener, gyroscope, SensorManager.SENSOR_DELAY_FASTEST, handler);

        // Start gravity sensor
        if (gravitySensor != null)
            sensorManager.registerListener(sensorListener, gravitySensor, SensorManager.SENSOR_DELAY_FASTEST, handler);

        // We're running
        onSensorStartedNative();
        // State changes only after all registrations; until then onSensorChanged sees STOPPED and
        // drops events.
        state = STATE_STARTED;
        return 0;
    }

    /**
     * Stop sensor.
     */
    public void stop() {
        // If we are already stopped, we're done
        if (state == STATE_STOPPED) {
            return;
        }

        stopHandlerThread();

        // Unregister the listener
        if (accelerometer != null)
            sensorManager.unregisterListener(sensorListener, accelerometer);
        if (gyroscope != null)
            sensorManager.unregisterListener(sensorListener, gyroscope);
        if (gravitySensor != null)
            sensorManager.unregisterListener(sensorListener, gravitySensor);

        // Cleared so that the next start fetches the SensorManager again from the context it is
        // given.
        sensorManager = null;

        state = STATE_STOPPED;
    }


    /////// Internal Methods ///////

    // Create the SensorEventListener callback listener
    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor s, int acc) {
        }

        // Runs on the IMU handler thread; each sensor type follows the same steps: store the
        // values, calibrate on its first two events, then forward.
        public void onSensorChanged(SensorEvent se) {
            // Don't do anything if we're stopped
            if (state == STATE_STOPPED)
                return;

            // Event time in seconds; the sensor timestamp is in nanoseconds
            double timestamp = (se.timestamp / 1000000000.0);

            // Process
            if (se.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

                accelValues[0] = se.values[0];
                accelValues[1] = se.values[1];
                accelValues[2] = se.values[2];

                // The first event only records wall-clock seconds and is not forwarded. The second
                // records its sensor time as the reference. After that, time = startTime +
                // (eventTime - reference), so the second event maps to the first event's wall
                // time. For example, a first event at wall 1700.000 s and a second at sensor
                // 52.010 s give 1700.000; a later event at 52.030 s gives 1700.020.
                if (sampleCounts[ACCEL_INDEX] == 0) {
                    startTimes[ACCEL_INDEX] = System.currentTimeMillis() / 1000.0;
                    sampleCounts[ACCEL_INDEX]++;
                } else if (sampleCounts[ACCEL_INDEX] == 1) {
                    firstEventTimes[ACCEL_INDEX] = se.timestamp / 1000000000.0;
                    sampleCounts[ACCEL_INDEX]++;
                }

                if (sampleCounts[ACCEL_INDEX] > 1) {
                    double time = startTimes[ACCEL_INDEX] + timestamp - firstEventTimes[ACCEL_INDEX];
                    onIMUDataNative(ACCEL_INDEX, accelValues, time);
                }

            } else if (se.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

                gyroValues[0] = se.values[0];
                gyroValues[1] = se.values[1];
                gyroValues[2] = se.values[2];

                if (sampleCounts[GYRO_INDEX] == 0) {
                    startTimes[GYRO_INDEX] = System.currentTimeMillis() / 1000.0;
                    sampleCounts[GYRO_INDEX]++;
                } else if (sampleCounts[GYRO_INDEX] == 1) {
                    firstEventTimes[GYRO_INDEX] = se.timestamp / 1000000000.0;
                    sampleCounts[GYRO_INDEX]++;
                }

                if (sampleCounts[GYRO_INDEX] > 1) {
                    double time = startTimes[GYRO_INDEX] + timestamp - firstEventTimes[GYRO_INDEX];
                    onIMUDataNative(GYRO_INDEX, gyroValues, time);
                }

            } else if (se.sensor.getType() == Sensor.TYPE_GRAVITY) {

                gravityValues[0] = se.values[0];
                gravityValues[1] = se.values[1];
                gravityValues[2] = se.values[2];

                // gravity bookkeeping lives in slot 3 of the per-sensor arrays
                if (sampleCounts[3] == 0) {
                    startTimes[3] = System.currentTimeMillis() / 1000.0;
                    sampleCounts[3]++;
                } else if (sampleCounts[3] == 1) {
                    firstEventTimes[3] = se.timestamp / 1000000000.0;
                    sampleCounts[3]++;
                }

                if (sampleCounts[3] > 1) {
                    double time = startTimes[3] + timestamp - firstEventTimes[3];
                    // Gravity is forwarded with GRAVITY_INDEX, which is 2, not the slot 3 that
                    // holds its counters.
                    onIMUDataNative(GRAVITY_INDEX, gravityValues, time);
                }

            }
        }
    };
}
