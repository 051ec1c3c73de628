package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings page of each trigger (viewSettingsTriggerAll with its "_settings_type"): what it
 * stores, what it tells the running service, and the fields it checks on Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TriggerSettingsTest {
	AppHost host;
	Prefs prefs;

	@Before
	public void setUp() throws Exception {
		// This is set before any page is built and cleared in the After method, so other test
		// classes keep the default spinner behaviour.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		host = new AppHost();
		prefs = new Prefs(host.app);
		ServiceCaptureTest.useFramebuffer(prefs, host.app);
	}

	@After
	public void defaultSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	viewSettingsTriggerAll page(String type) {
		viewSettingsTriggerAll page = Robolectric.buildActivity(viewSettingsTriggerAll.class, new Intent().putExtra("_settings_type", type)).setup().get();
		host.idle();
		return page;
	}

	/** The pages that viewSettingsTriggerAll has, in the order of the triggers screen. */
	static final String[] TYPES = {"overlaybutton", "folderlistener", "shake", "serviceiconclick", "audio", "power", "intent", "interval", "cronjob",
			"webserver", "light", "proximity", "buttoncamera", "buttonlongclicksearch", "customshortcut", "widgetbutton", "appbutton"};

	/** The settings menu opens each settings screen; the triggers screen opens a page for each trigger. */
	@Test
	public void settingsMenuAndTriggersScreenOpenTheirPages() throws Exception {
		host.startService();
		viewSettings menu = Robolectric.buildActivity(viewSettings.class).setup().get();
		List<Button> buttons = CaptureSettingsTest.find(menu.getWindow().getDecorView(), Button.class);
		Class<?>[] opened = {viewSettingsGeneral.class, viewSettingsTrigger.class, viewSettingsCaptureMethod.class, viewSettingsScreenshotAdjustments.class, viewSettingsLog.class};
		assertEquals(opened.length, buttons.size());
		for (int i = 0; i < opened.length; i++) {
			buttons.get(i).performClick();
			// Each call takes the started intent off the queue, so every click is matched with its
			// own screen. The buttons must stay in the order of the array.
			assertEquals(opened[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}

		viewSettingsTrigger triggers = Robolectric.buildActivity(viewSettingsTrigger.class).setup().get();
		List<String> types = new ArrayList<String>();
		for (View button : CaptureSettingsTest.find(triggers.getWindow().getDecorView(), Button.class)) {
			// CheckBox is a subclass of Button, so the exact-class test keeps out the enable boxes
			// and only the plain "settings" buttons count.
			if (!button.getClass().equals(Button.class) || !((Button) button).getText().toString().equals(triggers.getString(R.string.settings))) continue;
			button.performClick();
			types.add(shadowOf(triggers).getNextStartedActivity().getStringExtra("_settings_type"));
		}
		// The list is compared in order, so a new trigger needs its type at the same place in
		// TYPES.
		assertEquals(Arrays.asList(TYPES), types);
	}

	/** The service reads "sett_<trigger>_*" for the trigger that asks for a screenshot. */
	@Test
	public void everyPageStoresItsOptionsUnderItsTriggersKeys() throws Exception {
		String[] boxes = {"vibrate", "sound", "toast"};
		for (String type : TYPES) {
			viewSettingsTriggerAll page = page(type);
			View root = page.getWindow().getDecorView();
			// An 18-entry timeout list set to index 2 must store 2, and a 7-entry after list set
			// to index 4 must store "androidviewer".
			for (Spinner spinner : CaptureSettingsTest.find(root, Spinner.class)) {
				// the timeout and after-screenshot lists
				if (spinner.getCount() == 18 || spinner.getCount() == 7) spinner.setSelection(spinner.getCount() == 18 ? 2 : 4);
			}
			host.idle();
			// Pages without one of these lists store nothing, so the -1 or "" default comes back.
			assertEquals(type, type.matches("folderlistener|webserver") ? -1 : 2, prefs.getInt("sett_" + type + "_timeout", -1));
			assertEquals(type, type.matches("interval|cronjob|webserver") ? "" : "androidviewer", prefs.getString("sett_" + type + "_doafter", ""));
			for (String box : boxes) {
				AppHost.button(root, page.getString(page.getResources().getIdentifier(box, "string", page.getPackageName()))).performClick();
				// With a default of true, this fails unless the click wrote false.
				assertFalse(type + " " + box, prefs.getBoolean("sett_" + type + "_" + box, true));
			}
		}
	}

	/** On the intent page: Android viewer after it, no toast, two seconds' wait. */
	@Test
	public void intentPageOptionsShapeTheIntentTriggersScreenshot() throws Exception {
		prefs.setBoolean("sett_intent_enable", true);
		host.startService();
		viewSettingsTriggerAll page = page("intent");
		page.intentAfter.setSelection(4);
		page.intentTimeout.setSelection(2);
		// Clicking the toast box turns it off, so no toast may be counted at the end.
		page.intentToast.performClick();
		host.idle();
		page.onBackPressed();

		// The trigger listens for the package name followed by ".intent".
		host.app.sendBroadcast(new Intent(host.app.getString(R.string.package_name) + ".intent"));
		host.idle();
		assertTrue(host.service.getLogText().contains("Screenshot requested by intent (timeout 2 s)"));
		// The viewer is started only after the capture, so the test waits for it rather than
		// checking at once.
		assertTrue(host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return shadowOf(host.app).peekNextStartedActivity() != null; }
		}));
		Intent viewer = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertTrue(viewer.getData().getPath().startsWith(ScreenshotUtils.getScreenshotDir(host.app, prefs)));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** A threshold bar stores its value and restarts its trigger in the service, which reads it. */
	@Test
	public void thresholdBarsRestartTheirTrigger() throws Exception {
		String[][] triggers = {{"shake", "shakeDetector"}, {"light", "lightMonitor"}, {"proximity", "proximityTrigger"}, {"audio", "audioMonitor"}};
		for (String[] trigger : triggers) prefs.setBoolean("sett_" + trigger[0] + "_enable", true);
		serviceAll service = host.startService();
		for (String[] trigger : triggers) {
			Object running = ReflectionHelpers.getField(service, trigger[1]);
			SeekBar bar = CaptureSettingsTest.find(page(trigger[0]).getWindow().getDecorView(), SeekBar.class).get(0);
			// setProgress does not call onStopTrackingTouch, where the page stores the value and
			// restarts the trigger, so the test calls it itself.
			bar.setProgress(3);
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
			assertTrue(trigger[0], prefs.getInt("sett_" + trigger[0] + "_threshold1", -1) != -1);
			// The restart must put a new object in the field; identity, not equality, is checked.
			assertTrue(trigger[0], ReflectionHelpers.getField(service, trigger[1]) != running);
		}
	}

	@Test
	public void intervalAndPortAreCheckedOnBackAndRestartTheirTrigger() throws Exception {
		prefs.setBoolean("sett_interval_enable", true);
		host.startService();
		viewSettingsTriggerAll page = page("interval");
		// Five seconds is refused: the error is shown and the page stays open.
		page.intervalSeconds.setText("5");
		page.onBackPressed();
		assertEquals(page.getString(R.string.error_interval_seconds), Screens.shownMessage(page.getString(R.string.error_interval_seconds)));
		assertFalse(page.isFinishing());
		page.intervalSeconds.setText("30");
		page.onBackPressed();
		assertTrue(page.isFinishing());
		// Moving the main looper 31 s on passes one 30-second interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(host.service.getLogText().contains("Screenshot requested by interval"));
		assertTrue(host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowToast.shownToastCount() == 1; }
		}));
		page = page("interval");
		page.intervalSeconds.setText("");
		page.onBackPressed();
		// An empty field falls back to 600 seconds.
		assertEquals(600, prefs.getInt("sett_interval_intervaltime", 0));

		// a port in use is swapped for a free one, on which the server then listens
		prefs.setBoolean("sett_webserver_enable", true);
		// Binding port 0 takes a free port and holds it busy while the page checks it.
		ServerSocket busy = new ServerSocket(0);
		page = page("webserver");
		page.webserverPort.setText(String.valueOf(busy.getLocalPort()));
		page.onBackPressed();
		// getLocalPort still gives the bound port after close.
		busy.close();
		int port = prefs.getInt("sett_webserver_port", 0);
		assertTrue(port != busy.getLocalPort());
		assertEquals(port, host.service.webServer.getListeningPort());
		host.service.stopWebserver();
	}

	@Test
	public void portFieldTakesTypingOverASelectionAndAPortOutOfRangeIsSwappedForAFreeOne() throws Exception {
		viewSettingsTriggerAll page = page("webserver");
		page.webserverPort.setText("10080");
		// All five characters of "10080" are replaced, so just "2" must be left.
		page.webserverPort.getText().replace(0, 5, "2"); // typed over the selected number
		assertEquals("2", page.webserverPort.getText().toString());
		// 70000 is above 65535, so a free port in range must be stored instead.
		page.webserverPort.setText("70000");
		page.onBackPressed();
		int port = prefs.getInt("sett_webserver_port", 0);
		assertTrue(String.valueOf(port), port > 0 && port <= 65535);
	}

	@Test
	public void overlayIconPickerListsPicturesWhateverTheCaseOfTheirExtension() throws Exception {
		// The upper-case extension must still get the png icon in the list.
		File logo = Screens.image(new File(host.app.getFilesDir(), "icons"), "Logo.PNG", Color.RED, Color.RED);
		viewSettingsTriggerAll page = page("overlaybutton");
		page.overlayBrowseButton.performClick();
		page.dialogs.loadDirectory(logo.getParent());
		int row = page.dialogs.filePaths.indexOf(logo.getPath());
		assertEquals(R.drawable.png, page.dialogs.rows.get(row).get("img"));
		page.dialogs.fileList.performItemClick(null, row, row);
		assertEquals(logo.getPath(), prefs.getString("sett_overlaytype_loc", ""));
	}

	@Test
	public void cronPageValidatesListsTheNextRunsAndChecksOnBack() throws Exception {
		prefs.setBoolean("sett_cronjob_enable", true);
		host.startService();
		viewSettingsTriggerAll page = page("cronjob");
		// This rule fires every 15 minutes, so each predicted time ends at :00, :15, :30 or :45.
		page.cronjobRule.setText("*/15 * * * *");
		AppHost.button(page.getWindow().getDecorView(), page.getString(R.string.validate)).performClick();
		String[] lines = Screens.shownMessage(page.getString(R.string.valid_rule)).split("\n");
		assertEquals(page.getString(R.string.valid_rule) + " " + page.getString(R.string.prediction) + ":", lines[0]);
		// The heading and 31 more lines are expected. From the third on, each must match the time
		// pattern and be later than the one before.
		assertEquals(32, lines.length);
		for (int i = 2; i < 32; i++) {
			// The fixed-width date format makes string order the same as time order.
			assertTrue(lines[i], lines[i].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:(00|15|30|45):00") && lines[i].compareTo(lines[i - 1]) > 0);
		}

		// Minute 70 is out of range; the error names the value and the page stays open.
		page.cronjobRule.setText("70 * * * *");
		page.onBackPressed();
		assertTrue(Screens.shownMessage(page.getString(R.string.is_not_valid)).contains("70"));
		assertFalse(page.isFinishing());
		Object running = host.service.cronPredictor;
		// An empty rule falls back to "10 * * * *" and puts a new predictor in the service.
		page.cronjobRule.setText("");
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertEquals("10 * * * *", prefs.getString("sett_cronjob_rule", ""));
		assertTrue(host.service.cronPredictor != running);
	}
}
