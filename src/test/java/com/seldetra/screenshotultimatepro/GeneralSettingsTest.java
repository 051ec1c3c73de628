package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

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

	@Before
	public void setUp() throws Exception {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		host = new AppHost();
		prefs = new Prefs(host.app);
		prefs.setBoolean("mssg_start3rrfede", true);
		prefs.setInt("didtakessokint", 2);
		prefs.setString("sett_capturemethod_type", "noroot2");
		prefs.setBoolean("sett_captmeth_disablememint", false);
		framebuffer = ServiceCaptureTest.writeFramebuffer(host.app).getAbsolutePath();
		prefs.setString("sett_framebuffer_default", framebuffer);
	}

	@After
	public void defaultSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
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

	/** Takes a screenshot as the intent trigger does (no wait, nothing opened after) and waits for it. */
	void shoot(final int count) throws Exception {
		host.service.takeScreenshot("intent", null);
		assertTrue(host.service.getLogText(), host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return prefs.getInt("screenshots_taken", 0) == count; }
		}));
	}

	@Test
	public void saveFolderFileNameAndFormatShapeTheNextScreenshots() throws Exception {
		File typed = new File(host.app.getFilesDir(), "typed");
		prefs.setInt("sett_incrementalcounter", 4);
		host.startService();
		viewSettingsGeneral screen = open();
		screen.saveLocationField.setText(typed.getPath());
		screen.filenameField.setText("shot_%incrementalcounter%");
		pick(spinners(screen).get(4), 1);
		screen.imageQualitySeekBar.setProgress(5);
		shadowOf(screen.imageQualitySeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.imageQualitySeekBar);
		screen.onBackPressed();
		shoot(1);
		File low = new File(typed, "shot_5.jpg");
		FileInputStream in = new FileInputStream(low);
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();

		// the folder browsed to, at full quality
		File browsed = new File(typed, "sub");
		browsed.mkdirs();
		screen = open();
		AppHost.button(screen.getWindow().getDecorView(), screen.getString(R.string.browse)).performClick();
		ListView list = screen.fileBrowserDialog.fileList;
		int row = screen.fileBrowserDialog.filePaths.indexOf(browsed.getPath());
		list.performItemClick(null, row, row);
		Screens.ok();
		screen.imageQualitySeekBar.setProgress(100);
		shadowOf(screen.imageQualitySeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.imageQualitySeekBar);
		screen.onBackPressed();
		shoot(2);
		File full = new File(browsed, "shot_6.jpg");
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
		assertEquals(framebuffer, prefs.getString("sett_framebuffer_default", ""));

		screen = open();
		pick(screen.frameBufferSpinner, 1);
		assertEquals("auto", prefs.getString("sett_framebuffer_default", ""));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		pick(screen.frameBufferSpinner, 0);
		assertEquals("disable", prefs.getString("sett_framebuffer_default", ""));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
		assertTrue(AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(screen.getString(R.string.framebuffer_change_txt)));
	}
}
