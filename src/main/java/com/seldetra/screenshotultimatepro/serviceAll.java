package com.seldetra.screenshotultimatepro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.media.MediaActionSound;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import it.sauronsoftware.cron4j.Predictor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * The background service: it keeps the event log, the notification icon and the wake lock, and
 * takes the screenshots that the triggers ask for.
 */
public class serviceAll extends Service {

	static final int NOTIFICATION_ID = 1;

	/** The binder that bound screens cast to LocalBinder or to ServiceBinder. */
	public class LocalBinder extends ServiceBinder {
		@Override
		serviceAll getService() {
			return serviceAll.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	final Handler handler = new Handler(Looper.getMainLooper());
	Prefs prefs;
	PowerManager.WakeLock wakeLock = null;
	OutlinedTextView countdownView = null;
	boolean notificationShown = false;

	/** Position of the overlay button in pixels. */
	int overlayX = 0;
	int overlayY = 0;

	/** Log entries, oldest first, in the form that AppUtils.buildLogText formats. */
	final ArrayList<HashMap<String, String>> log = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = new Prefs(this);
		overlayX = prefs.getInt("data_temp_overlay_x", AppUtils.dpToPx(this, 15));
		overlayY = prefs.getInt("data_temp_overlay_y", AppUtils.dpToPx(this, 15));
		addLog("Service started...", "system", "update");
		reloadSettings();
		reloadTriggers();
		try { providerWidgetButtonStartStop.updateWidgets(this, 1); } catch (Exception e) { }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null && "take".equals(intent.getStringExtra("type"))) {
				takeScreenshot(intent.getStringExtra("req_from"), intent.getExtras());
			}
		} catch (Exception e) { }
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		addLog("Service stopped...", "system", "update");
		handler.removeCallbacksAndMessages(null);
		removeCountdown();
		stopTriggers();
		releaseWakeLock();
		hideNotification();
		try { providerWidgetButtonStartStop.updateWidgets(this, 0); } catch (Exception e) { }
		super.onDestroy();
	}

	// ---- log ----

	void addLog(String message, String name, String type) {
		HashMap<String, String> entry = new HashMap<String, String>();
		entry.put("time", String.valueOf(System.currentTimeMillis()));
		entry.put("name", name);
		entry.put("data_type", type);
		entry.put("data_message", message);
		synchronized (log) {
			log.add(entry);
		}
	}

	String getLogText() {
		synchronized (log) {
			return AppUtils.buildLogText(log);
		}
	}

	// ---- settings, notification, wake lock ----

	void reloadSettings() {
		updateNotification();
		releaseWakeLock();
		if (prefs.getBoolean("sett_keepdevicealive", false)) {
			acquireWakeLock(prefs.getBoolean("sett_keepdevicefullyalive", false));
		}
	}

	/**
	 * Shows the status icon unless it is always hidden; a tap opens viewEmptyServiceButton, which
	 * takes a screenshot or opens the app.
	 */
	void updateNotification() {
		if (prefs.getBoolean("sett_dontshownotification", false)) {
			hideNotification();
			return;
		}
		try {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, viewEmptyServiceButton.class), 0);
			String text = getString(prefs.getBoolean("sett_serviceiconclick_enable", false) ? R.string.take_screenshot : R.string.started);
			Notification notification = NotificationHelper.buildNotification(this, contentIntent, getString(R.string.app_name), text);
			if (notification != null) {
				startForeground(NOTIFICATION_ID, notification);
				notificationShown = true;
			}
		} catch (Exception e) {
			addLog("Notification: " + e.getMessage(), "system", "error");
		}
	}

	void hideNotification() {
		try {
			stopForeground(true);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		} catch (Exception e) { }
		notificationShown = false;
	}

	@SuppressWarnings("deprecation")
	void acquireWakeLock(boolean fullyAlive) {
		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = pm.newWakeLock(fullyAlive ? PowerManager.FULL_WAKE_LOCK : PowerManager.PARTIAL_WAKE_LOCK, "screenshotultimate:service");
			wakeLock.acquire();
		} catch (Exception e) { }
	}

	void releaseWakeLock() {
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) { }
		wakeLock = null;
	}

	// ---- capture hooks: hide what should not be in the screenshot, then bring it back ----

	void pauseForCapture() {
		if (prefs.getBoolean("sett_hideserviceiconduringss", false)) {
			handler.post(new Runnable() { public void run() { hideNotification(); } });
		}
		if (prefs.getBoolean("sett_overlaybutton_hideduringss", true)) {
			handler.post(new Runnable() { public void run() { if (overlayView != null) overlayView.setVisibility(View.INVISIBLE); } });
		}
	}

	void resumeAfterCapture() {
		handler.post(new Runnable() { public void run() { if (!notificationShown) updateNotification(); if (overlayView != null) overlayView.setVisibility(View.VISIBLE); } });
	}

	// ---- taking a screenshot ----

	/**
	 * Takes a screenshot for a trigger with that trigger's options: the options of the Locale
	 * plug-in come with its intent, the others are read from "sett_<trigger>_*".
	 */
	void takeScreenshot(final String reqFrom, Bundle extras) {
		final String prefix = "searchbutton".equals(reqFrom) ? "buttonlongclicksearch" : reqFrom;
		boolean shortcut = prefix.equals("serviceiconclick") || prefix.equals("customshortcut") || prefix.equals("buttonlongclicksearch") || prefix.equals("widgetbutton") || prefix.equals("appbutton");
		String doAfterDefault = (prefix.equals("intent") || prefix.equals("interval") || prefix.equals("cronjob") || prefix.equals("webserver")) ? "nothing" : "ask";

		final String doAfter;
		final boolean vibrate, sound, toast, countdown;
		int timeout;
		if (prefix.equals("locale") && extras != null) {
			doAfter = extras.getString("doafter", "ask");
			vibrate = extras.getBoolean("notif_vibrate", true);
			sound = extras.getBoolean("notif_sound", true);
			toast = extras.getBoolean("notif_toast", true);
			timeout = extras.getInt("timeout", 0);
			countdown = extras.getBoolean("timeout_countdown", false);
		} else {
			doAfter = prefs.getString("sett_" + prefix + "_doafter", doAfterDefault);
			vibrate = prefs.getBoolean("sett_" + prefix + "_vibrate", true);
			sound = prefs.getBoolean("sett_" + prefix + "_sound", true);
			toast = prefs.getBoolean("sett_" + prefix + "_toast", true);
			timeout = prefs.getInt("sett_" + prefix + "_timeout", shortcut ? 3 : 0);
			countdown = prefs.getBoolean("sett_" + prefix + "_countdown", shortcut);
		}
		addLog("Screenshot requested by " + reqFrom + " (timeout " + timeout + " s)...", reqFrom, "update");

		final Runnable capture = new Runnable() {
			public void run() {
				removeCountdown();
				new Thread(new Runnable() {
					public void run() {
						try {
							String path = captureScreenshot(reqFrom);
							notifyTaken(path, vibrate, sound, toast);
							openAfterAction(path, doAfter);
						} catch (Exception e) {
							notifyFailed(reqFrom, e.getMessage(), toast);
						}
					}
				}).start();
			}
		};
		if (timeout > 0 && countdown) {
			showCountdown(timeout, capture);
		} else {
			handler.postDelayed(capture, timeout * 1000L);
		}
	}

	/**
	 * Captures the screen with the chosen capture method into the screenshot folder, applies the
	 * adjustments and counts it. Runs on a worker thread; returns the file's path.
	 */
	String captureScreenshot(String reqFrom) throws Exception {
		pauseForCapture();
		try {
			int wait = 500;
			if (prefs.getBoolean("sett_longtimeoutbeforess", false))
				wait = 3000;
			else if (prefs.getBoolean("sett_disablealltimeouts", false))
				wait = 200;
			try { Thread.sleep(wait); } catch (InterruptedException e) { }

			String method = prefs.getString("sett_capturemethod_type", "noroot16");
			String folder = ScreenshotUtils.getScreenshotDir(this, prefs);
			String fileName = ScreenshotUtils.buildFileName(prefs, folder);
			String[] result = ScreenshotProcessor.captureToFile(this, method, folder, fileName, prefs.getString("sett_imageformat", "png"));
			if (!result[0].equals("ok")) {
				throw new Exception(result[1]);
			}
			String path = folder + fileName;
			ScreenshotProcessor.saveProcessedScreenshot(this, prefs, path, reqFrom);
			countScreenshot(folder, path, reqFrom);
			return path;
		} finally {
			resumeAfterCapture();
		}
	}

	/** Counts a saved screenshot, has the media scanner add it and logs it. */
	void countScreenshot(String folder, String path, String reqFrom) {
		prefs.setInt("screenshots_taken", prefs.getInt("screenshots_taken", 0) + 1);
		String storage = Environment.getExternalStorageDirectory() + "";
		String[] counters = {folder + ".tmpsu", storage + "/screenshotnow/.tmpsu", storage + "/DCIM/.dbsu", storage + "/Pictures/.datasu", storage + "/Ringtones/.handlersu"};
		for (String counter : counters) {
			ScreenshotUtils.incrementCounterFile(counter);
		}

		MediaScanHelper scanner = new MediaScanHelper(this, prefs.getString("sett_mediascanner_type_ss", "auto"));
		scanner.addPath(path);
		scanner.scan();

		addLog("Screenshot saved: " + path + "...", reqFrom, "update");
	}

	void notifyTaken(String path, final boolean vibrate, final boolean sound, final boolean toast) {
		handler.post(new Runnable() {
			public void run() {
				if (vibrate) {
					try { ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300); } catch (Exception e) { }
				}
				if (sound) {
					playShutterSound();
				}
				if (toast) {
					Toast.makeText(serviceAll.this, getString(R.string.app_name) + ": " + getString(R.string.saved), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	void notifyFailed(String reqFrom, final String message, final boolean toast) {
		addLog(getString(R.string.the_screenshot_was_not_created) + ": " + message, reqFrom, "error");
		handler.post(new Runnable() {
			public void run() {
				if (toast) {
					Toast.makeText(serviceAll.this, getString(R.string.app_name) + ": " + getString(R.string.error) + ": " + message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** The custom shutter sound when one is set and exists, the system's shutter click otherwise. */
	void playShutterSound() {
		try {
			String custom = prefs.getString("sett_customshuttersound_loc", "");
			if (prefs.getBoolean("sett_customshuttersound", false) && new File(custom).isFile()) {
				MediaPlayer player = MediaPlayer.create(this, Uri.fromFile(new File(custom)));
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) { mp.release(); }
				});
				player.start();
			} else if (Build.VERSION.SDK_INT >= 16) {
				new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
			}
		} catch (Exception e) { }
	}

	/**
	 * ask, edit and share open the after-capture page; the android* values hand the image to
	 * another app; nothing does nothing.
	 */
	void openAfterAction(final String path, final String doAfter) {
		handler.post(new Runnable() {
			public void run() {
				try {
					Intent intent = null;
					Uri uri = Uri.fromFile(new File(path));
					if (doAfter.equals("ask") || doAfter.equals("edit") || doAfter.equals("share")) {
						intent = new Intent(serviceAll.this, viewScreenshotTaken.class);
						intent.putExtra("_img_loc", path);
						intent.putExtra("_doafter", doAfter);
					} else if (doAfter.equals("androidviewer")) {
						intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
					} else if (doAfter.equals("androideditor")) {
						intent = new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/*");
					} else if (doAfter.equals("androidsend")) {
						intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
					}
					if (intent != null) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				} catch (Exception e) {
					addLog("After screenshot: " + e.getMessage(), "system", "error");
				}
			}
		});
	}

	/** Counts the seconds down on screen, then runs the capture. */
	void showCountdown(final int seconds, final Runnable capture) {
		try {
			removeCountdown();
			countdownView = new OutlinedTextView(this);
			countdownView.resetColors();
			countdownView.setTextSize(AppUtils.dpToPx(this, 48));
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER;
			((WindowManager) getSystemService(WINDOW_SERVICE)).addView(countdownView, params);
		} catch (Exception e) {
			countdownView = null;
		}
		for (int i = 0; i < seconds; i++) {
			final String text = String.valueOf(seconds - i);
			handler.postDelayed(new Runnable() {
				public void run() { if (countdownView != null) countdownView.setText(text); }
			}, i * 1000L);
		}
		handler.postDelayed(capture, seconds * 1000L);
	}

	void removeCountdown() {
		try {
			if (countdownView != null) {
				((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(countdownView);
			}
		} catch (Exception e) { }
		countdownView = null;
	}

	// ---- triggers that the service runs itself ----

	View overlayView = null;
	OverlayButtonHandler overlayHandler = null;
	ShakeDetector shakeDetector = null;
	AudioLevelMonitor audioMonitor = null;
	LightSensorMonitor lightMonitor = null;
	ProximityTrigger proximityTrigger = null;
	ImageFileObserver folderObserver = null;
	Predictor cronPredictor = null;

	/** The broadcast "<package name>.intent" that other apps send to take a screenshot. */
	final BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			takeScreenshot("intent", null);
		}
	};

	final Runnable intervalRunnable = new Runnable() {
		public void run() {
			takeScreenshot("interval", null);
			handler.postDelayed(this, prefs.getInt("sett_interval_intervaltime", 600) * 1000L);
		}
	};

	final Runnable cronjobRunnable = new Runnable() {
		public void run() {
			takeScreenshot("cronjob", null);
			scheduleCronjob();
		}
	};

	/** Starts each trigger whose key is on and stops the others. */
	void reloadTriggers() {
		updateOverlayButtonTrigger();
		updateFolderListenerTrigger();
		updateShakeTrigger();
		updateAudioTrigger();
		updateLightTrigger();
		updateProximityTrigger();
		updateIntentTrigger();
		updateIntervalTrigger();
		updateCronjobTrigger();
		updatePowerTrigger();
		updateCameraButtonTrigger();
		updateWebserverTrigger();
		updateServiceIconClickTrigger();
	}

	void stopTriggers() {
		removeOverlayButton();
		if (folderObserver != null) folderObserver.stopWatching();
		if (shakeDetector != null) shakeDetector.stop();
		if (audioMonitor != null) audioMonitor.stop();
		if (lightMonitor != null) lightMonitor.stop();
		if (proximityTrigger != null) proximityTrigger.stop();
		try { unregisterReceiver(intentReceiver); } catch (Exception e) { }
		handler.removeCallbacks(intervalRunnable);
		handler.removeCallbacks(cronjobRunnable);
		stopWebserver();
	}

	void updateServiceIconClickTrigger() {
		if (notificationShown) updateNotification();
	}

	/**
	 * The floating button: the take-screenshot icon, the same on a button, or the user's own image,
	 * placed at overlayX/overlayY from the top left.
	 */
	void updateOverlayButtonTrigger() {
		removeOverlayButton();
		if (!prefs.getBoolean("sett_overlaybutton_enable", false)) return;
		try {
			String type = prefs.getString("sett_overlaytype", "icon");
			ImageButton button = new ImageButton(this);
			button.setImageResource(R.drawable.ic_launcher_take);
			Bitmap custom = type.equals("customicon") ? AppUtils.loadBitmap(prefs.getString("sett_overlaytype_loc", ""), true) : null;
			if (custom != null) button.setImageBitmap(custom);
			if (!type.equals("button")) button.setBackgroundColor(Color.TRANSPARENT);
			button.setAlpha(prefs.getInt("sett_overlaybutton_transp", 180));
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.x = overlayX;
			params.y = overlayY;
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			overlayHandler = new OverlayButtonHandler(this, prefs, new OverlayButtonHandler.Listener() {
				public void onClicked() { takeScreenshot("overlaybutton", null); }
				public void onLongPressEnabled() { overlayLongClick(); }
				public void onLog(String message, String name, String type) { addLog(message, name, type); }
				public void onPositionChanged(int x, int y) {
					overlayX = x;
					overlayY = y;
					prefs.setInt("data_temp_overlay_x", x);
					prefs.setInt("data_temp_overlay_y", y);
				}
			}, windowManager, overlayX, overlayY);
			overlayHandler.attach(button);
			windowManager.addView(button, params);
			overlayView = button;
		} catch (Exception e) {
			addLog("Overlay button: " + e.getMessage(), "overlaybutton", "error");
		}
	}

	void removeOverlayButton() {
		try {
			if (overlayView != null) {
				overlayHandler.detach();
				((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
			}
		} catch (Exception e) { }
		overlayView = null;
	}

	void overlayLongClick() {
		String action = prefs.getString("sett_overlaybutton_longclick", "nothing");
		if (action.equals("disable")) {
			prefs.setBoolean("sett_overlaybutton_enable", false);
			updateOverlayButtonTrigger();
		} else if (action.equals("openapp")) {
			startActivity(new Intent(this, viewStart1.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (action.equals("stopservice")) {
			stopSelf();
		}
	}

	/** Watches the folder for images that another app saves, such as the system's own screenshots. */
	void updateFolderListenerTrigger() {
		if (folderObserver != null) folderObserver.stopWatching();
		folderObserver = null;
		if (!prefs.getBoolean("sett_folderlistener_enable", false)) return;
		String defaultDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots").getPath() + "/";
		folderObserver = new ImageFileObserver(prefs.getString("sett_folderlistener_dirtowatch", defaultDir), prefs, new ImageFileObserver.Listener() {
			public void onNewImage(String path, String dir, String fileName) { saveFolderImage(path, fileName); }
			public void onLog(String message, String name, String type) { addLog(message, name, type); }
		});
		folderObserver.startWatching();
	}

	/**
	 * A new image in the watched folder is copied to the screenshot folder (and the original
	 * deleted) and adjusted when set; the observer then watches for the next one.
	 */
	void saveFolderImage(String path, String fileName) {
		try {
			String folder = ScreenshotUtils.getScreenshotDir(this, prefs);
			String saved = path;
			if (prefs.getBoolean("sett_folderlistener_copytodefdir", true)) {
				saved = folder + fileName;
				ScreenshotUtils.copyFile(path, saved);
				if (prefs.getBoolean("sett_folderlistener_deletefromorigdiraftercopy", true)) new File(path).delete();
			}
			if (prefs.getBoolean("sett_folderlistener_applyadjustments", false)) {
				ScreenshotProcessor.saveProcessedScreenshot(this, prefs, saved, "folderlistener");
			}
			countScreenshot(folder, saved, "folderlistener");
			notifyTaken(saved, prefs.getBoolean("sett_folderlistener_vibrate", true), prefs.getBoolean("sett_folderlistener_sound", true), prefs.getBoolean("sett_folderlistener_toast", true));
			openAfterAction(saved, prefs.getString("sett_folderlistener_doafter", "ask"));
		} catch (Exception e) {
			addLog("Folder listener: " + e.getMessage(), "folderlistener", "error");
		}
		ImageFileObserver observer = folderObserver;
		if (observer != null) observer.startWatching();
	}

	void updateShakeTrigger() {
		if (shakeDetector != null) shakeDetector.stop();
		shakeDetector = null;
		if (!prefs.getBoolean("sett_shake_enable", false)) return;
		shakeDetector = new ShakeDetector(new ShakeDetector.ShakeCallback() {
			public void onTriggered() { takeScreenshot("shake", null); }
			public void report(String message, String tag, String level) { addLog(message, tag, level); }
		});
		shakeDetector.setThreshold(prefs.getInt("sett_shake_threshold1", ShakeDetector.SHAKE_DEFAULT));
		shakeDetector.start((SensorManager) getSystemService(SENSOR_SERVICE));
	}

	/** The monitor polls the microphone through a Handler of the thread that makes it: the main thread. */
	void updateAudioTrigger() {
		if (audioMonitor != null) audioMonitor.stop();
		audioMonitor = null;
		if (!prefs.getBoolean("sett_audio_enable", false)) return;
		audioMonitor = new AudioLevelMonitor(prefs, new AudioLevelMonitor.Listener() {
			public void onLoudSound() { takeScreenshot("audio", null); }
			public void onLog(String message, String name, String type) { addLog(message, name, type); }
		});
		audioMonitor.setThreshold(prefs.getInt("sett_audio_threshold1", AudioLevelMonitor.DEFAULT_THRESHOLD));
		audioMonitor.start();
	}

	void updateLightTrigger() {
		if (lightMonitor != null) lightMonitor.stop();
		lightMonitor = null;
		if (!prefs.getBoolean("sett_light_enable", false)) return;
		lightMonitor = new LightSensorMonitor(new LightSensorMonitor.Listener() {
			public void onLightChange() { takeScreenshot("light", null); }
			public void onLog(String message, String name, String type) { addLog(message, name, type); }
		});
		lightMonitor.setThreshold(prefs.getInt("sett_light_threshold1", LightSensorMonitor.DEFAULT_LUX_THRESHOLD));
		lightMonitor.start((SensorManager) getSystemService(SENSOR_SERVICE));
	}

	void updateProximityTrigger() {
		if (proximityTrigger != null) proximityTrigger.stop();
		proximityTrigger = null;
		if (!prefs.getBoolean("sett_proximity_enable", false)) return;
		proximityTrigger = new ProximityTrigger(new ProximityTrigger.ProximityCallback() {
			public void onTriggered() { takeScreenshot("proximity", null); }
			public void report(String message, String tag, String level) { addLog(message, tag, level); }
		});
		proximityTrigger.setThreshold(prefs.getInt("sett_proximity_threshold1", ProximityTrigger.DEFAULT_THRESHOLD));
		proximityTrigger.start((SensorManager) getSystemService(SENSOR_SERVICE));
	}

	/** The power and camera-button receivers are in the manifest and read their own keys. */
	void updatePowerTrigger() { }
	void updateCameraButtonTrigger() { }

	void updateIntentTrigger() {
		try { unregisterReceiver(intentReceiver); } catch (Exception e) { }
		if (prefs.getBoolean("sett_intent_enable", false)) {
			registerReceiver(intentReceiver, new IntentFilter(getString(R.string.package_name) + ".intent"));
		}
	}

	/** A screenshot every sett_interval_intervaltime seconds. */
	void updateIntervalTrigger() {
		handler.removeCallbacks(intervalRunnable);
		if (prefs.getBoolean("sett_interval_enable", false)) {
			handler.postDelayed(intervalRunnable, prefs.getInt("sett_interval_intervaltime", 600) * 1000L);
		}
	}

	/** A screenshot at each time that matches sett_cronjob_rule. */
	void updateCronjobTrigger() {
		handler.removeCallbacks(cronjobRunnable);
		if (!prefs.getBoolean("sett_cronjob_enable", false)) return;
		try {
			cronPredictor = new Predictor(prefs.getString("sett_cronjob_rule", "10 * * * *"));
			scheduleCronjob();
		} catch (Exception e) {
			addLog("Cronjob: " + e.getMessage(), "cronjob", "error");
		}
	}

	/** Waits for the next matching time that is still ahead (times missed while asleep are skipped). */
	void scheduleCronjob() {
		long next;
		do {
			next = cronPredictor.nextMatchingDate().getTime();
		} while (next <= System.currentTimeMillis());
		handler.postDelayed(cronjobRunnable, next - System.currentTimeMillis());
	}

	// ---- web server trigger ----

	/**
	 * While "sett_webserver_enable" is on, a GET of "/" on "sett_webserver_port" takes a screenshot
	 * and answers with it, behind HTTP basic login when "sett_webserver_enableauth" is on.
	 */
	class ScreenshotWebServer extends NanoHTTPD {
		ScreenshotWebServer(int port) {
			super(port);
		}

		@Override
		public Response serve(IHTTPSession session) {
			if (!session.getUri().equals("/")) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
			}
			if (prefs.getBoolean("sett_webserver_enableauth", false)) {
				String login = prefs.getString("sett_webserver_auth_username", "") + ":" + prefs.getString("sett_webserver_auth_password", "");
				String expected = "Basic " + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);
				if (!expected.equals(session.getHeaders().get("authorization"))) {
					addLog("Web server: login refused for " + session.getRemoteIpAddress() + "...", "webserver", "error");
					Response refused = newFixedLengthResponse(Response.Status.UNAUTHORIZED, NanoHTTPD.MIME_PLAINTEXT, getString(R.string.password));
					refused.addHeader("WWW-Authenticate", "Basic realm=\"" + getString(R.string.app_name) + "\"");
					return refused;
				}
			}
			try {
				String path = captureScreenshot("webserver");
				File file = new File(path);
				byte[] image = FileUtils.readStreamFully(new FileInputStream(file));
				if (!prefs.getBoolean("sett_webserver_savetodefdir", false)) {
					file.delete();
				}
				notifyTaken(path, prefs.getBoolean("sett_webserver_vibrate", true), prefs.getBoolean("sett_webserver_sound", true), prefs.getBoolean("sett_webserver_toast", true));
				return newFixedLengthResponse(Response.Status.OK, path.endsWith(".jpg") ? "image/jpeg" : "image/png", new ByteArrayInputStream(image), image.length);
			} catch (Exception e) {
				notifyFailed("webserver", e.getMessage(), prefs.getBoolean("sett_webserver_toast", true));
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, getString(R.string.error) + ": " + e.getMessage());
			}
		}
	}

	ScreenshotWebServer webServer = null;

	void updateWebserverTrigger() {
		startWebserver();
	}

	/** (Re)starts the server on the stored port when the trigger is on. */
	void startWebserver() {
		stopWebserver();
		if (!prefs.getBoolean("sett_webserver_enable", false)) {
			return;
		}
		int port = prefs.getInt("sett_webserver_port", 8080);
		try {
			webServer = new ScreenshotWebServer(port);
			webServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
			addLog("Web server started on port " + port + "...", "webserver", "update");
		} catch (Exception e) {
			webServer = null;
			addLog("Web server: " + e.getMessage(), "webserver", "error");
		}
	}

	/** Stops the server; the port is free when this returns. */
	void stopWebserver() {
		if (webServer != null) {
			webServer.stop();
			webServer = null;
			addLog("Web server stopped...", "webserver", "update");
		}
	}
}
