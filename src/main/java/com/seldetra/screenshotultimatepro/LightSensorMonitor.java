/*
 * Listens to the default light sensor and tells the Listener when the lux value jumps by more than
 * threshold between two consecutive events. It reports at most once per intervalMs. start
 * registers this object with the SensorManager at the fastest rate and returns false when the
 * device has no light sensor; stop unregisters it. Errors are passed to onLog rather than thrown.
 */
package com.seldetra.screenshotultimatepro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class LightSensorMonitor implements SensorEventListener {
	public static interface Listener {
        void onLightChange();
        void onLog(String message, String tag, String level);
    }
    
	public static int DEFAULT_LUX_THRESHOLD = 20;
	public static int MIN_LUX_THRESHOLD = 1;
	public static int MAX_LUX_THRESHOLD = 140;
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private int threshold = DEFAULT_LUX_THRESHOLD;
    // sentinel: no reading yet
    private float lastLux = 363676640;
    /**
     * Cooldown between onLightChange calls: 2000 ms by default and 4000 ms after setThreshold.
     */
    private long intervalMs = 2000;
    long lastTriggerTime = 0;
    
    public LightSensorMonitor(Listener l) {
        listener = l;
    }
    
    public void setThreshold(int t) {
        threshold = t;
        intervalMs = 4000;
    }

    // Call this to start listening
    public boolean start(SensorManager sm) {
    	try {
	    	boolean started = true;
	        // A second start while already registered changes nothing and returns true.
	        if (lightSensor == null) {
	            lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
	            if (lightSensor != null) {
	                sensorManager = sm;
	                sm.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
	            } else {
	            	try {
	                    listener.onLog("Error start: no light sensor available...", "light", "error");
	                } catch (Exception e) {}
	            }
	        }
	        if (lightSensor == null) {
	        	started = false;
	        }
	        return started;
    	} catch (Exception e) {
        	try {
                listener.onLog("Error start: " + e.getMessage() + "...", "light", "error");
            } catch (Exception e3) {}
            return false;
    	}
        
    }

    // Call this to stop listening
    public void stop() {
    	try {
	        if (lightSensor != null) {
	            // Uses the SensorManager saved by start, which is set exactly when registration
	            // happened, so it is non-null whenever lightSensor is.
	            sensorManager.unregisterListener(this, lightSensor);
	            sensorManager = null;
	            lightSensor = null;
	        }
        } catch (Exception e) {
        	try {
                listener.onLog("Error stop: " + e.getMessage() + "...", "light", "error");
            } catch (Exception e3) {}
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
	    try {
	        if (event.sensor.getType() != Sensor.TYPE_LIGHT) {
	            return;
	        }
	        float lux = event.values[0];
	
	        // The first reading only seeds lastLux, so it cannot fire.
	        if (lastLux == 363676640)
	            lastLux = lux;
	
	        // Both rises and drops count. With threshold 20, going from 50 to 25 lux (a change of
	        // 25) fires if more than intervalMs has passed since the last trigger.
	        if (Math.abs(lux - lastLux) > threshold) {
	            long now = new java.util.Date().getTime();
	            if (now - lastTriggerTime > intervalMs) {
	                lastTriggerTime = new java.util.Date().getTime();
	                listener.onLightChange();
	            }
	        }
	        // Updated on every event, so a slow drift made of small steps never fires.
	        lastLux = lux;
	    } catch (Exception e3) {}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // Not needed
    }

    private final Listener listener;

}
