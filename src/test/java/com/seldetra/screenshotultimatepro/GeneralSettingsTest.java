package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The general settings screen, used as a user does (its spinners, boxes, fields and Back), and
 * the parts that read what it saves: the service's captures, the start screen and the boot receiver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneralSettingsTest {
	AppHost host;
	Prefs prefs;
	String framebuffer;
	/**
	 * Saved so the language that one test switches to can be undone after each test.
	 */
	Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		// Robolectric's own spinner calls its listener at once with no view, so the real one is
		// used.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		host = new AppHost();
		prefs = new Prefs(host.app);
		prefs.setBoolean("mssg_start3rrfede", true);
		prefs.setInt("didtakessokint", 2);
		framebuffer = ServiceCaptureTest.useFramebuffer(prefs, host.app);
	}

	@After
	public void defaultSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		Locale.setDefault(locale);
	}

	viewSettingsGeneral open() {
		viewSettingsGeneral screen = Robolectric.buildActivity(viewSettingsGeneral.class).setup().get();
		host.idle();
		return screen;
	}

	/** Theme, language, start view, action bar, image format, back press, two media scanners, framebuffer. */
	static List<Spinner> spinners(viewSettingsGeneral screen) {
		return CaptureSettingsTest.find(screen.getWindow().getDecorView(), Spinner.class);
	}

	void pick(Spinner spinner, int item) {
		spinner.setSelection(item);
		host.idle();
	}

	/** Drags the JPG quality bar to the value. */
	static void quality(viewSettingsGeneral screen, int value) {
		screen.imageQualitySeekBar.setProgress(value);
		shadowOf(screen.imageQualitySeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.imageQualitySeekBar);
	}

	/** Takes a screenshot as the intent trigger does (no wait, nothing opened after) and waits for its "saved" toast. */
	void shoot(final int count) throws Exception {
		host.service.takeScreenshot("intent", null);
		assertTrue(host.service.getLogText(), host.waitFor(new Callable<Boolean>() {
			// The count is the running total of toasts since the test began, so each wait belongs
			// to one capture.
			public Boolean call() { return ShadowToast.shownToastCount() == count; }
		}));
	}

	@Test
	public void saveFolderFileNameAndFormatShapeTheNextScreenshots() throws Exception {
		File typed = new File(host.app.getFilesDir(), "typed");
		// With the counter at 4, the first shot is named shot_5 and the second shot_6.
		prefs.setInt("sett_incrementalcounter", 4);
		host.startService();
		viewSettingsGeneral screen = open();
		screen.saveLocationField.setText(typed.getPath());
		screen.filenameField.setText("shot_%incrementalcounter%");
		// Spinner 4 is the image format. Item 1 gives JPG, as the .jpg name and the FF D8 start
		// show.
		pick(spinners(screen).get(4), 1);
		quality(screen, 5);
		// Back stores the fields; the next capture reads them.
		screen.onBackPressed();
		shoot(1);
		File low = new File(typed, "shot_5.jpg");
		FileInputStream in = new FileInputStream(low);
		// FF D8 is the JPEG start-of-image marker.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();

		// the folder browsed to, at full quality
		File browsed = new File(typed, "sub");
		browsed.mkdirs();
		screen = open();
		AppHost.button(screen.getWindow().getDecorView(), screen.getString(R.string.browse)).performClick();
		int row = screen.fileBrowserDialog.filePaths.indexOf(browsed.getPath());
		// The sub folder's row is clicked by its position in the browser's path list.
		screen.fileBrowserDialog.fileList.performItemClick(null, row, row);
		Screens.ok();
		quality(screen, 100);
		screen.onBackPressed();
		shoot(2);
		File full = new File(browsed, "shot_6.jpg");
		// The same framebuffer at quality 100 must give a larger file than at quality 5.
		assertTrue(full.length() > low.length());
	}

	/**
	 * A device path that the list lacks (here the test's framebuffer file) shows as "disable" but
	 * stays stored until the user picks another; "disable" then warns.
	 */
	@Test
	public void framebufferDeviceIsKeptUntilTheUserPicksAnother() throws Exception {
		viewSettingsGeneral screen = open();
		screen.onBackPressed();
		// Leaving without a change keeps a path that the list lacks.
		assertEquals(framebuffer, prefs.getString("sett_framebuffer_default", ""));

		screen = open();
		pick(screen.frameBufferSpinner, 1);
		assertEquals("auto", prefs.getString("sett_framebuffer_default", ""));
		// Kept so the check below can tell that a new dialog appeared.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		pick(screen.frameBufferSpinner, 0);
		assertEquals("disable", prefs.getString("sett_framebuffer_default", ""));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
		assertTrue(AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(screen.getString(R.string.framebuffer_change_txt)));
	}

	static String dialogText() {
		return AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString();
	}

	void tick(viewSettingsGeneral screen, int text) {
		AppHost.button(screen.getWindow().getDecorView(), screen.getString(text)).performClick();
		host.idle();
	}

	@Test
	public void themeLanguageAndLayoutApplyOnTheNextStart() throws Exception {
		host.startService();
		viewSettingsGeneral screen = open();
		// Theme and language each ask for a restart. Dismissing the first dialog makes the second
		// one the latest.
		pick(spinners(screen).get(0), 1);
		assertTrue(dialogText().contains(screen.getString(R.string.need_to_restart_changes)));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		pick(spinners(screen).get(1), 2);
		assertTrue(dialogText().contains(screen.getString(R.string.need_to_restart_changes)));
		pick(spinners(screen).get(2), 2);
		screen.onBackPressed();

		viewStart1 start = host.launch().get();
		assertEquals(android.R.style.Theme_Holo, (int) ReflectionHelpers.<Integer>callInstanceMethod(start, "getThemeResId"));
		// Item 2 of the language spinner gives Spanish, both as the default locale and in the
		// resources.
		assertEquals("es", Locale.getDefault().getLanguage());
		assertEquals("es", host.app.getResources().getConfiguration().locale.getLanguage());
		// Start view item 2 puts the screenshots fragment in the right pane.
		assertEquals(R.id.fragment_right, start.getSupportFragmentManager().findFragmentByTag("screenshots").getId());
		// a configuration change keeps the chosen language
		Configuration english = new Configuration(host.app.getResources().getConfiguration());
		english.locale = Locale.ENGLISH;
		// A system change to English must not replace the chosen language.
		host.app.onConfigurationChanged(english);
		assertEquals("es", host.app.getResources().getConfiguration().locale.getLanguage());

		Class<?>[] screens = {viewSettings.class, viewSettingsGeneral.class, viewSettingsTrigger.class, viewSettingsTriggerAll.class,
				viewSettingsCaptureMethod.class, viewSettingsScreenshotAdjustments.class, viewLocale.class, viewAbout.class};
		// Every settings screen, not only the start screen, takes the chosen theme.
		for (Class<?> type : screens) {
			Activity other = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
			assertEquals(type.getName(), android.R.style.Theme_Holo, (int) ReflectionHelpers.<Integer>callInstanceMethod(other, "getThemeResId"));
		}
	}

	@Test
	public void notificationWakeLockAndKeepAliveReachTheService() throws Exception {
		serviceAll service = host.startService();
		viewSettingsGeneral screen = open();
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The running service shows one notification.
		assertEquals(1, shadowOf(notifications).size());
		tick(screen, R.string.always_hide_notification_icon);
		assertTrue(Screens.shownMessage(screen.getString(R.string.warning) + ": " + screen.getString(R.string.not_showing_notification_icon)) != null);
		assertEquals(0, shadowOf(notifications).size());
		tick(screen, R.string.always_hide_notification_icon);
		assertEquals(1, shadowOf(notifications).size());

		tick(screen, R.string.keep_device_alive);
		PowerManager.WakeLock partial = ShadowPowerManager.getLatestWakeLock();
		assertTrue(partial.isHeld());
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.<Integer>getField(partial, "mFlags"));
		tick(screen, R.string.keep_device_fully_alive_screen_on_battery_intensive_);
		// Moving to full releases the partial lock and holds a new one.
		assertTrue(!partial.isHeld() && ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(PowerManager.FULL_WAKE_LOCK, (int) ReflectionHelpers.<Integer>getField(ShadowPowerManager.getLatestWakeLock(), "mFlags"));
		tick(screen, R.string.keep_device_alive);
		// Unticking keep alive releases the latest lock.
		assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());

		// with no trigger on, Back on the start screen asks before it stops the service
		tick(screen, R.string.always_keep_the_service_alive);
		screen.onBackPressed();
		viewStart1 start = host.launch().get();
		start.onBackPressed();
		host.idle();
		assertEquals(screen.getString(R.string.decide_running_background_setting), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Screens.ok();
		assertTrue(start.isFinishing());
		assertEquals(null, shadowOf(host.app).getNextStoppedService());
	}

	@Test
	public void ownShutterSoundPlaysOnCaptureAndBootStartsTheService() throws Exception {
		File sound = new File(host.app.getFilesDir(), "click.wav");
		// An empty file; the media shadow is given a 100 ms length and no preparation delay, so
		// playback can start.
		sound.createNewFile();
		DataSource source = DataSource.toDataSource(host.app, Uri.fromFile(sound));
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(100, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			// Every player the app creates is recorded, so the test can check that exactly one
			// plays the sound.
			public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) { players.add(shadow); }
		});
		host.startService();
		viewSettingsGeneral screen = open();
		tick(screen, R.string.use_your_own_sound);
		screen.soundLocationField.setText(sound.getPath());
		tick(screen, R.string.start_service_on_boot);
		screen.onBackPressed();
		shoot(1);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return players.size() == 1; }
		}));
		assertEquals(source, players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the boot receiver, which starts the service while start on boot is on.
		Screens.idle();
		assertEquals(serviceAll.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
		// With start on boot off, a second boot starts nothing.
		prefs.setBoolean("sett_startonboot", false);
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Screens.idle();
		assertEquals(null, shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void cancelledSoundPickReportsNoError() throws Exception {
		viewSettingsGeneral screen = open();
		tick(screen, R.string.use_your_own_sound);
		screen.soundBrowseButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // audio gallery
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// A cancelled pick returns no data, and no error message may show for it.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(Screens.shownMessage(screen.getString(R.string.we_could_not_retrieve_the_returned_data)));
	}

	@Test
	public void passwordLoginIsAskedAtStartAndRefusesAWrongOne() throws Exception {
		viewSettingsGeneral screen = open();
		tick(screen, R.string.enable_password_login_for_the_app);
		screen.passwordField.setText("1234");
		screen.onBackPressed();

		host.startService();
		viewStart1 start = host.launch().get();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(start.getString(R.string.password), shadowOf(asked).getTitle().toString());
		Screens.find(asked, EditText.class, 0).setText("12");
		Screens.ok();
		// A wrong password opens a new password dialog.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != asked && again.isShowing());
		Screens.find(again, EditText.class, 0).setText("1234");
		Screens.ok();
		// The right password closes the dialog with no new one after it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == again && !again.isShowing());
		assertTrue(!start.isFinishing());

		start = host.launch().get();
		// Cancelling at the password prompt finishes the start screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertTrue(start.isFinishing());
	}
}
