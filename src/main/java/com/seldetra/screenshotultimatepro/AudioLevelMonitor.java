/*
 * Samples microphone loudness through a MediaRecorder that writes to /dev/null and reports sudden
 * rises to the Listener. start opens the recorder once and schedules pollTask on the Handler. Each
 * run of pollTask reads the scaled amplitude, compares it with the previous reading held in
 * baselineLevel, and reposts itself after pollIntervalMs. stop removes pending polls and releases
 * the recorder. Reports are rate-limited through lastTriggerTime and minIntervalMs, and errors go
 * to Listener.onLog instead of being thrown.
 */
package com.seldetra.screenshotultimatepro;

import android.media.MediaRecorder;
import android.os.Handler;

public final class AudioLevelMonitor {
    public static interface Listener {
        void onLog(String message, String tag, String level);
        void onLoudSound();
    }

    /**
     * Bounds and default for threshold, in the units returned by readAmplitude.
     */
    public static int MAX_LEVEL = 13;
    public static int MIN_LEVEL = 1;
    public static int DEFAULT_THRESHOLD = 11;
    
    int threshold = DEFAULT_THRESHOLD;
    int pollIntervalMs = 300;
    // sentinel: no reading yet
    private double baselineLevel = 363676655;
    /**
     * Minimum gap in milliseconds between two onLoudSound calls; it is 1000 until setThreshold is
     * called.
     */
    private long minIntervalMs = 1000;
    Prefs prefs = null;
    
    public AudioLevelMonitor(Prefs prefs_in, Listener listener_in) {
        listener = listener_in;
        prefs = prefs_in;
    }
    
    /**
     * Setting a threshold also raises the cooldown to 4000 ms, so two spikes 2 s apart report only
     * the first.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
        minIntervalMs = 4000;
    }

    long lastTriggerTime = 0;
    private MediaRecorder recorder = null;

    /**
     * The recorder is built only when none exists, so a repeated start keeps the open one. Source,
     * format and encoder are set in that order before prepare and start, as MediaRecorder
     * requires.
     */
    public void start() {
        try {
            try {
	            if (recorder == null) {
	                recorder = new MediaRecorder();
	                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	                
	                try {
	                	recorder.setOutputFile("/dev/null");
	                } catch (Exception e) {
	                	
	                }
	                
	                recorder.prepare();
	                recorder.start();
	            }
	
	            handler.postDelayed(pollTask, pollIntervalMs);
	        } catch (Exception exception2) {
	        	// a recorder that failed to prepare or start is released, so the next start makes a
	        	// new one
	        	try { recorder.release(); } catch (Exception e) { }
	        	recorder = null;
	        	try {
	                listener.onLog("Error start recorder: " + exception2.getMessage() + "...", "audio", "error");
	        	} catch (Exception e) {
	        		
	        	}
	        }

            handler.postDelayed(pollTask, pollIntervalMs);
        } catch (Exception exception) {
        	try {
                listener.onLog("Error start: " + exception.getMessage() + "...", "audio", "error");
        	} catch (Exception e) {
        		
        	}
        }
    }

    /**
     * Polls are removed first so pollTask stops reading while the recorder is torn down. The
     * finally block releases and clears the recorder even when MediaRecorder.stop throws, for
     * example when no audio was captured, so a later start builds a new one.
     */
    public void stop() {
        try {
            handler.removeCallbacks(pollTask);
    		
            try {
	            if (recorder != null) {
	                try {
	                	recorder.stop();
	                } finally {
	                	recorder.release();
	                	recorder = null;
	                }
	            }
        	} catch (Exception e) {
        		try {
                    listener.onLog("Error stop recorder: " + e.getMessage() + "...", "audio", "error");
            	} catch (Exception e2) {
            		
            	}
        	}
        } catch (Exception e) {
        	try {
                listener.onLog("Error stop: " + e.getMessage() + "...", "audio", "error");
        	} catch (Exception e2) {
        		
        	}
        }
    }

    /**
     * Bound to the looper of the thread that constructs this monitor; pollTask runs on that
     * thread.
     */
    Handler handler = new Handler();
    private Runnable pollTask = new Runnable() {

        @Override
		public void run() {
        	try {
	            // readAmplitude returns 0 when there is no recorder or the read fails, and such
	            // readings are skipped without moving the baseline.
	            double amplitude = readAmplitude();

                if (amplitude != 0) {

		            if (baselineLevel == 363676655) {
		                baselineLevel = amplitude;
		            }
		
		            // Spike check
		            if (amplitude - baselineLevel > threshold) {
		            	if (new java.util.Date().getTime() - lastTriggerTime > minIntervalMs) {
                            lastTriggerTime = new java.util.Date().getTime();
		            		listener.onLoudSound();
		            	}
		            }
		
		            // The baseline becomes the latest reading, so each spike is measured against
		            // the previous poll, not a long-term level.
		            baselineLevel = amplitude;
                }

	            // An exception earlier in this try skips the repost, which ends this polling chain
	            // until start posts again.
	            handler.postDelayed(pollTask, pollIntervalMs);
        	} catch (Exception e) { }
        }
    };
    
    /**
     * Scales the peak amplitude that MediaRecorder reports since its previous call by 1/2700. For
     * example, a raw peak of 27000 gives 10.0.
     */
    public double readAmplitude() {
        try {
        	if (recorder != null) {
	            int max = recorder.getMaxAmplitude();
	            return (double) max / 2700;
        	}
        } catch (Exception e) {
        }
        return 0;
    }

	private final Listener listener;
}
