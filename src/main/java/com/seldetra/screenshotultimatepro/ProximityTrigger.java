/*
 * Watches the proximity sensor and calls ProximityCallback.onTriggered when the reading changes by
 * more than threshold between two consecutive events, at most once per minIntervalMs. start
 * registers this object as the listener and stop unregisters it. Problems in either go to
 * callback.report instead of being thrown. Each event is compared with the previous one, which is
 * kept in lastValue.
 */
package com.seldetra.screenshotultimatepro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Date;

public final class ProximityTrigger implements SensorEventListener {

    public interface ProximityCallback {
        void onTriggered();
        void report(String message, String tag, String level);
    }

    public static int MAX_THRESHOLD = 16;
    public static int LOW_THRESHOLD = 1;
    public static int DEFAULT_THRESHOLD = 4;

    private final ProximityCallback callback;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private int threshold = DEFAULT_THRESHOLD;
    /**
     * This initial value marks that no reading has arrived yet. onSensorChanged replaces it with
     * the first reading, so the first delta is 0.
     */
    private float lastValue = 3.6367664E08F;
    private long minIntervalMs = 4000L;
    long lastTriggerTime = 0L;

    public ProximityTrigger(ProximityCallback callback) {
        this.callback = callback;
    }

    /**
     * The level is compared with the absolute change in the sensor value, and the cooldown is
     * reset to 4000 ms.
     */
    public void setThreshold(int level) {
        threshold = level;
        minIntervalMs = 4000L;
    }

    /**
     * Only a call made while no sensor is held registers the listener; later calls return true
     * without registering again. Returns false after reporting when the device has no proximity
     * sensor or when registration throws.
     */
    public boolean start(SensorManager manager) {
        try {
            if (proximitySensor == null) {
                proximitySensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                if (proximitySensor != null) {
                    sensorManager = manager;
                    manager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
                } else {
                    try { callback.report("Error start: no proximity sensor available...", "proximity", "error"); } catch (Exception e) {}
                }
                return proximitySensor != null;
            }
            return true;
        } catch (Exception e) {
            try { callback.report("Error start: " + e.getMessage() + "...", "proximity", "error"); } catch (Exception ig) {}
            return false;
        }
    }

    public void stop() {
        try {
            if (proximitySensor != null) {
                sensorManager.unregisterListener(this, proximitySensor);
                // Clearing both fields lets a later start register again.
                sensorManager = null;
                proximitySensor = null;
            }
        } catch (Exception e) {
            try { callback.report("Error stop: " + e.getMessage() + "...", "proximity", "error"); } catch (Exception ig) {}
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) return;
            float current = event.values[0];
            if (lastValue == 3.6367664E08F) {
                lastValue = current;
            }
            float delta = Math.abs(current - lastValue);
            // Example with threshold 4: a reading that goes from 5 to 0 gives delta 5 and fires,
            // unless the last trigger was within the last 4000 ms.
            if (delta > threshold) {
                if ((new Date().getTime() - lastTriggerTime) > minIntervalMs) {
                    lastTriggerTime = new Date().getTime();
                    callback.onTriggered();
                }
            }
            // Updated even when the cooldown blocked the trigger, so each event is compared only
            // with the event directly before it.
            lastValue = current;
        } catch (Exception ignored) {}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // no-op
    }
}
