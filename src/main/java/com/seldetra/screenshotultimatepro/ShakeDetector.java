/*
 * Detects shakes from the accelerometer. Each event's acceleration magnitude is compared with the
 * previous one, and the changes build up in the decaying sum filteredDelta. At most once every 750
 * ms that sum is compared with threshold, and onTriggered fires if the sum is higher and more than
 * cooldownMs has passed since the last shake. start resets this state and registers the listener,
 * stop unregisters it, and errors from either go to callback.report.
 */
package com.seldetra.screenshotultimatepro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Date;

public final class ShakeDetector implements SensorEventListener {

    public interface ShakeCallback {
        void onTriggered();
        void report(String message, String tag, String level);
    }

    public static int SHAKE_MAX = 14;
    public static int SHAKE_MIN = 1;
    public static int SHAKE_DEFAULT = 2;

    private final ShakeCallback callback;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private int threshold = SHAKE_DEFAULT;
    private long cooldownMs = 3000L;

    long lastShakeTime = 0L;
    long lastCheckTime = 0L;

    float previousMagnitude;
    float lastMagnitude;
    float filteredDelta;

    public ShakeDetector(ShakeCallback callback) {
        this.callback = callback;
    }

    public void setThreshold(int level) {
        threshold = level;
        cooldownMs = 3000L;
    }

    public boolean start(SensorManager manager) {
        try {
            // Starting the check clock here means no shake can fire during the first 750 ms after
            // start.
            lastCheckTime = new Date().getTime();
            filteredDelta = 0;
            // Both magnitudes start at standard gravity, the reading of a device at rest, so the
            // first event gives a small delta instead of a jump from 0.
            lastMagnitude = SensorManager.GRAVITY_EARTH;
            previousMagnitude = SensorManager.GRAVITY_EARTH;

            // A second start while already registered only resets the state above and returns
            // true.
            if (accelerometer == null) {
                accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (accelerometer != null) {
                    sensorManager = manager;
                    manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                } else {
                    try { callback.report("Error start: no accelerometer available...", "shake", "error"); } catch (Exception e) {}
                }
                return accelerometer != null;
            }
            return true;
        } catch (Exception e) {
            try { callback.report("Error start: " + e.getMessage() + "...", "shake", "error"); } catch (Exception ig) {}
            return false;
        }
    }

    public void stop() {
        try {
            if (accelerometer != null) {
                sensorManager.unregisterListener(this, accelerometer);
                sensorManager = null;
                accelerometer = null;
            }
        } catch (Exception e) {
            try { callback.report("Error stop: " + e.getMessage() + "...", "shake", "error"); } catch (Exception ig) {}
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            previousMagnitude = lastMagnitude;
            lastMagnitude = (float) Math.sqrt((x * x + y * y + z * z));
            float delta = lastMagnitude - previousMagnitude;
            // Each step keeps 90% of the previous sum and adds the new change, so steady readings
            // decay towards 0 while repeated changes build up, and a falling magnitude lowers the
            // sum. Example: magnitudes 9.81 then 13.81 give delta 4, so a sum of 0 becomes 4,
            // which is above the default threshold of 2.
            filteredDelta = filteredDelta * 0.9f + delta;
            // Events inside the 750 ms window still update the sum but return before the threshold
            // test.
            if ((new Date().getTime() - lastCheckTime) < 750L) return;
            lastCheckTime = new Date().getTime();
            if (filteredDelta > threshold) {
                if ((new Date().getTime() - lastShakeTime) > cooldownMs) {
                    lastShakeTime = new Date().getTime();
                    // filteredDelta is not reset after firing; only the cooldown keeps repeated
                    // triggers apart.
                    try { callback.onTriggered(); } catch (Exception ig) {}
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // no-op
    }
}
