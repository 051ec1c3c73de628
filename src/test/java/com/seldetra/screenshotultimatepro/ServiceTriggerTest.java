package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The triggers that the service runs itself, switched on and off with the trigger screen's boxes
 * (or the start screen's trigger picker) and fired by their events. Captures read the framebuffer
 * stand-in of ServiceCaptureTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceTriggerTest {
	AppHost host;
	Prefs prefs;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		prefs = new Prefs(host.app);
		prefs.setBoolean("mssg_start3rrfede", true);
		prefs.setInt("didtakessokint", 2);
		ServiceCaptureTest.useFramebuffer(prefs, host.app);
	}

	viewSettingsTrigger openTriggers() {
		viewSettingsTrigger screen = Robolectric.buildActivity(viewSettingsTrigger.class).setup().get();
		host.idle();
		return screen;
	}

	viewSettingsTriggerAll openTriggerSettings(String type) {
		viewSettingsTriggerAll screen = Robolectric.buildActivity(viewSettingsTriggerAll.class, new Intent().putExtra("_settings_type", type)).setup().get();
		host.idle();
		return screen;
	}

	/**
	 * Clicks the view labelled with the given string; a second tick switches the trigger back off.
	 */
	static void tick(viewSettingsTrigger screen, int text) {
		AppHost.button(screen.getWindow().getDecorView(), screen.getString(text)).performClick();
	}

	/**
	 * Waits for an exact count; on failure the service log is the assert message.
	 */
	void waitShots(final int count) throws Exception {
		assertTrue(host.service.getLogText(), host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return prefs.getInt("screenshots_taken", 0) == count; }
		}));
	}

	/**
	 * Splitting with limit -1 keeps the trailing empty part, so parts minus one is the number of
	 * requests: "xAyA" split on "A" gives 3 parts, that is 2.
	 */
	int requests(String trigger) {
		return host.service.getLogText().split("Screenshot requested by " + trigger + " ", -1).length - 1;
	}

	static void sense(ShadowSensorManager sensors, Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	@Test
	public void sensorTriggersTakeAScreenshotWhenTheReadingCrossesTheirThreshold() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		sensors.addSensor(accelerometer);
		sensors.addSensor(light);
		sensors.addSensor(proximity);
		// The audio trigger needs the microphone feature.
		shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		prefs.setInt("sett_proximity_threshold1", 16);
		host.startService();
		viewSettingsTrigger screen = openTriggers();
		int[] boxes = {R.string.enable_shake_trigger, R.string.enable_light_trigger, R.string.enable_proximity_trigger, R.string.enable_audio_trigger};
		for (int box : boxes) tick(screen, box);

		// A jump from 10 to 200 in light fires one capture.
		sense(sensors, light, 10);
		sense(sensors, light, 200);
		waitShots(1);

		// a change of 10 is under the threshold of 16, and over 1 once 1 is saved and the trigger
		// restarted, as the settings screen's bar does
		sense(sensors, proximity, 0);
		sense(sensors, proximity, 10);
		assertEquals(0, requests("proximity"));
		prefs.setInt("sett_proximity_threshold1", 1);
		// Restarts the trigger so it reads the new threshold.
		host.service.updateProximityTrigger();
		sense(sensors, proximity, 0);
		sense(sensors, proximity, 10);
		waitShots(2);

		// Two readings of 30 on the z axis, 800 ms apart, count as a shake.
		sense(sensors, accelerometer, 0, 0, 30);
		Thread.sleep(800);
		sense(sensors, accelerometer, 0, 0, 30);
		waitShots(3);

		AudioLevelMonitor audio = host.service.audioMonitor;
		// The monitor's listener is called directly instead of recording a loud sound.
		ReflectionHelpers.<AudioLevelMonitor.Listener>getField(audio, "listener").onLoudSound();
		waitShots(4);

		// Unticking all four boxes removes every sensor listener and clears the recorder.
		for (int box : boxes) tick(screen, box);
		assertTrue(sensors.getListeners().isEmpty());
		assertNull(ReflectionHelpers.getField(audio, "recorder"));
	}

	@Test
	public void proximityTriggerWithoutItsSensorLogsTheErrorUnderItsOwnName() throws Exception {
		prefs.setBoolean("sett_proximity_enable", true); // kept from a device that had the sensor
		host.startService();
		host.idle();
		String log = host.service.getLogText();
		assertTrue(log, log.contains("[proximity] - Error start: no proximity sensor available..."));
	}

	@Test
	public void overlayButtonTakesAScreenshotOnTapAndKeepsItsPlace() throws Exception {
		host.startService();
		viewSettingsTrigger screen = openTriggers();
		tick(screen, R.string.enable_overlay_button_trigger);
		// overlay() returns the ImageButton among the service's windows, or null when none is
		// shown.
		final View button = overlay();

		// The button is invisible while the capture runs and visible again after it.
		button.performClick();
		assertTrue(host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return button.getVisibility() == View.INVISIBLE; }
		}));
		waitShots(1);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return button.getVisibility() == View.VISIBLE; }
		}));

		long now = SystemClock.uptimeMillis();
		// A drag from (100,100) to (300,400); the button's position is kept across untick and
		// retick.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 400, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 400, 0));
		tick(screen, R.string.enable_overlay_button_trigger);
		assertNull(overlay());
		tick(screen, R.string.enable_overlay_button_trigger);
		// Centred on the finger: a 100-wide button would get x 250.
		assertEquals(300 - button.getWidth() / 2, ((WindowManager.LayoutParams) overlay().getLayoutParams()).x);
		assertEquals(400 - button.getHeight() / 2, prefs.getInt("data_temp_overlay_y", 0));

		// With "disable", a long click removes the button and switches the trigger off in Prefs.
		prefs.setString("sett_overlaybutton_longclick", "disable");
		overlay().performLongClick();
		assertNull(overlay());
		assertFalse(prefs.getBoolean("sett_overlaybutton_enable", true));
	}

	View overlay() {
		ShadowWindowManagerImpl windows = Shadow.extract(host.service.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view instanceof ImageButton) return view;
		}
		return null;
	}

	@Test
	public void folderListenerTakesOverEachNewImageInTheWatchedFolder() throws Exception {
		File watched = new File(host.app.getFilesDir(), "watched");
		watched.mkdirs();
		host.startService();
		// The watched path ends with "/"; it is set before the box is ticked, so the listener uses
		// it.
		prefs.setString("sett_folderlistener_dirtowatch", watched.getPath() + "/");
		viewSettingsTrigger screen = openTriggers();
		tick(screen, R.string.enable_folder_listener_trigger);
		// Ends with a separator, since file names are appended to it directly.
		String saveDir = ScreenshotUtils.getScreenshotDir(host.app, prefs);

		File first = Screens.image(watched, "first.png", Color.RED, Color.RED);
		waitShots(1);
		// The new image is moved: it is gone from the watched folder and now in the screenshot
		// folder.
		assertFalse(first.exists());
		assertEquals(Color.RED, BitmapFactory.decodeFile(saveDir + "first.png").getPixel(1, 1));

		prefs.setBoolean("sett_folderlistener_applyadjustments", true);
		prefs.setBoolean("sett_screenshot_effects_invert", true);
		Screens.image(watched, "second.png", Color.RED, Color.RED);
		waitShots(2);
		// With adjustments applied, inverting turns red into cyan.
		assertEquals(Color.CYAN, BitmapFactory.decodeFile(saveDir + "second.png").getPixel(1, 1));

		tick(screen, R.string.enable_folder_listener_trigger);
		File third = Screens.image(watched, "third.png", Color.RED, Color.RED);
		// Gives the listener time to act; once it is off, the file stays and the count stays at 2.
		Thread.sleep(1500);
		assertTrue(third.exists());
		assertEquals(2, prefs.getInt("screenshots_taken", 0));
	}

	@Test
	public void folderListenerGoesOnAfterANewImageIsRemovedAtOnce() throws Exception {
		File watched = new File(host.app.getFilesDir(), "watched");
		prefs.setString("sett_folderlistener_dirtowatch", watched.getPath() + "/");
		// Enabled before start, so the listener starts together with the service.
		prefs.setBoolean("sett_folderlistener_enable", true);
		watched.mkdirs();
		host.startService();
		File gone = Screens.image(watched, "gone.png", Color.RED, Color.RED);
		Thread.sleep(200);
		// An image removed 200 ms after it appears must not stop the listener from taking the next
		// one.
		gone.delete();
		Screens.image(watched, "next.png", Color.RED, Color.RED);
		waitShots(1);
	}

	@Test
	public void broadcastIntervalAndCronjobTakeScreenshots() throws Exception {
		host.startService();
		viewSettingsTrigger screen = openTriggers();
		// The broadcast action is the package name plus ".intent".
		Intent broadcast = new Intent(host.app.getString(R.string.package_name) + ".intent");

		tick(screen, R.string.enable_intent_trigger);
		host.app.sendBroadcast(broadcast);
		waitShots(1);
		tick(screen, R.string.enable_intent_trigger);
		host.app.sendBroadcast(broadcast);
		host.idle();
		// After unticking, the second broadcast adds no request.
		assertEquals(1, requests("intent"));

		prefs.setInt("sett_interval_intervaltime", 10);
		tick(screen, R.string.enable_interval_trigger);
		// With the interval at 10 s, 10 s of looper time fire one capture; after unticking, 30 s
		// more add none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitShots(2);
		tick(screen, R.string.enable_interval_trigger);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(1, requests("interval"));

		// a timeout that the cron screen's list lacks leaves its spinner alone (Robolectric's
		// spinner calls the listener with no view when a selection is set)
		prefs.setInt("sett_cronjob_timeout", 6);
		tick(screen, R.string.enable_cronjob_trigger);
		viewSettingsTriggerAll settings = openTriggerSettings("cronjob");
		// 61 is out of range for a minute, so validation shows an error that names it.
		settings.cronjobRule.setText("61 * * * *");
		AppHost.button(settings.getWindow().getDecorView(), settings.getString(R.string.validate)).performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith(settings.getString(R.string.error) + ": ") && message.contains("61"));
		settings.cronjobRule.setText("* * * * *");
		// Leaving the screen saves the valid rule, which fires once in the next 60 s.
		settings.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(1, requests("cronjob"));
		tick(screen, R.string.enable_cronjob_trigger);
		waitShots(3);
		// After unticking, 180 s more add no request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		assertEquals(1, requests("cronjob"));
	}

	@Test
	public void triggerPickerAndServiceLifeStartAndStopTriggers() throws Exception {
		// Enabled before start, so the service starts the interval itself.
		prefs.setBoolean("sett_interval_enable", true);
		host.startService();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		waitShots(1);

		viewStart1 start = host.launch().get();
		// Menu item 1 opens the trigger picker.
		shadowOf(start).clickMenuItem(1);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// scrolled down to interval (on) and intent (off)
		picker.getListView().setSelection(9);
		host.idle();
		// Item 9 switches the interval off and item 8 switches the intent trigger on; the positive
		// button applies both.
		picker.getListView().performItemClick(null, 9, 9);
		picker.getListView().performItemClick(null, 8, 8);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		host.app.sendBroadcast(new Intent(host.app.getString(R.string.package_name) + ".intent"));
		waitShots(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1200));
		assertEquals(1, requests("interval"));

		// Once the service is destroyed, its intent trigger no longer answers broadcasts.
		host.controller.destroy();
		host.app.sendBroadcast(new Intent(host.app.getString(R.string.package_name) + ".intent"));
		host.idle();
		assertEquals(1, requests("intent"));
	}
}
