package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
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

/**
 * What starts the app from outside: the Locale plug-in's edit screen and fire receiver, the two
 * home-screen widgets, the custom shortcut and the search button's long press. Each reaches the
 * app through its manifest entry, as the system delivers it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocaleWidgetsShortcutsTest {
	/**
	 * Action and extra names are this prefix plus a suffix, as the Locale plug-in intents name
	 * them.
	 */
	static final String LOCALE = "com.twofortyfouram.locale.intent.";
	AppHost host;
	Prefs prefs;

	@Before
	public void setUp() throws Exception {
		// Cleared again after each test so that other test classes keep Robolectric's default
		// spinners.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		host = new AppHost();
		prefs = new Prefs(host.app);
		ServiceCaptureTest.useFramebuffer(prefs, host.app);
	}

	@After
	public void defaultSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Tells the ActivityManager whether the service runs, as AppUtils.isServiceRunning asks it. */
	void running(boolean on) {
		// An empty list reads as stopped. One entry naming serviceAll reads as running, and only
		// its component is filled in.
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		if (on) {
			services.add(new ActivityManager.RunningServiceInfo());
			services.get(0).service = new ComponentName(host.app, serviceAll.class);
		}
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}

	/** The activity that the system opens for the intent. */
	Activity open(Intent intent) throws Exception {
		// Resolves through the manifest, as the system would, so a changed intent filter fails
		// here. If nothing matches, this throws a NullPointerException.
		String name = host.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// setup() runs the activity up to resumed before the looper is idled.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		host.idle();
		return activity;
	}

	/**
	 * Takes the started service off the queue, so each call sees the next one, or null when none
	 * is left.
	 */
	Intent nextStarted() {
		return shadowOf(host.app).getNextStartedService();
	}

	/**
	 * Sends only the rule, with no screenshot options in the bundle.
	 */
	void fire(String onClick) {
		Bundle bundle = new Bundle();
		bundle.putString("sett_locale_onclickeddo", onClick);
		host.app.sendBroadcast(new Intent(LOCALE + "action.FIRE_SETTING").putExtra(LOCALE + "extra.BUNDLE", bundle));
		// The receiver runs on the main looper, so it must be idled before any assert.
		Screens.idle();
	}

	/** Waits until the service opens the after-capture page, the last step of a screenshot. */
	void waitForPage(final Class<?> page) throws Exception {
		assertTrue(host.service.getLogText(), host.waitFor(new Callable<Boolean>() {
			// Only peeks, so the assert below can still take the same intent off the queue.
			public Boolean call() { return shadowOf(host.app).peekNextStartedActivity() != null; }
		}));
		assertEquals(page.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	void waitFor(final String logged) throws Exception {
		assertTrue(host.service.getLogText(), host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return host.service.getLogText().contains(logged); }
		}));
	}

	/** The edit screen returns its choices and a blurb; firing them takes a screenshot with those options. */
	@Test
	public void localeSettingFromTheEditScreenTakesAScreenshotWithItsOptions() throws Exception {
		Bundle stored = new Bundle();
		stored.putString("sett_locale_doafter", "edit");
		stored.putBoolean("sett_locale_vibrate", false);
		stored.putInt("sett_locale_timeout", 10);
		viewLocale edit = (viewLocale) open(new Intent(LOCALE + "action.EDIT_SETTING").putExtra(LOCALE + "extra.BUNDLE", stored));
		// Stored values show as spinner positions: "edit" is item 1 and 10 seconds is item 6.
		assertEquals(1, edit.doAfterSpinner.getSelectedItemPosition());
		assertEquals(6, edit.timeoutSpinner.getSelectedItemPosition());
		assertFalse(edit.vibrateBox.isChecked());
		// Item 4 reads as the Android viewer in the blurb, and item 2 reads as 2 seconds.
		edit.doAfterSpinner.setSelection(4);
		edit.timeoutSpinner.setSelection(2);
		edit.toastBox.performClick();
		edit.countdownBox.performClick();
		// Going back is what sets RESULT_OK and the bundle and blurb.
		edit.onBackPressed();
		// The blurb is one "label: value" line for each of rule, after-capture step, notification,
		// timeout and countdown.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals(edit.getString(R.string.rule) + ": " + edit.getString(R.string.take_screenshot) + "\n"
				+ edit.getString(R.string.after_screenshot) + ": Android " + edit.getString(R.string.viewer) + "\n"
				+ edit.getString(R.string.notification) + ": " + edit.getString(R.string.sound) + "\n"
				+ edit.getString(R.string.timeout) + ": 2 " + edit.getString(R.string.seconds) + "\n"
				+ edit.getString(R.string.show_countdown) + ": " + edit.getString(R.string.yes), result.getStringExtra(LOCALE + "extra.BLURB"));

		host.startService();
		// Forwards the returned bundle and blurb as the plug-in host would.
		host.app.sendBroadcast(new Intent(LOCALE + "action.FIRE_SETTING").putExtras(result));
		host.idle();
		waitFor("Screenshot requested by locale (timeout 2 s)");
		assertTrue(host.service.countdownView != null);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return shadowOf(host.app).peekNextStartedActivity() != null; }
		}));
		assertEquals(Intent.ACTION_VIEW, shadowOf(host.app).getNextStartedActivity().getAction());
		// With these options no toast appears, not even while capturing.
		assertEquals(0, ShadowToast.shownToastCount());

		// a service rule hides the screenshot options and is all the blurb says
		stored.putString("sett_locale_onclickeddo", "stopservice");
		// Reopens with the same stored bundle, now holding a service rule.
		edit = (viewLocale) open(new Intent(LOCALE + "action.EDIT_SETTING").putExtra(LOCALE + "extra.BUNDLE", stored));
		assertFalse(edit.optionsLayout.isShown());
		edit.onBackPressed();
		assertEquals(edit.getString(R.string.rule) + ": " + edit.getString(R.string.stop_service), shadowOf(edit).getResultIntent().getStringExtra(LOCALE + "extra.BLURB"));
	}

	@Test
	public void localeSettingStartsStopsAndSwitchesTheService() throws Exception {
		fire("startservice");
		assertEquals(serviceAll.class.getName(), nextStarted().getComponent().getClassName());
		fire("stopservice");
		assertEquals(serviceAll.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
		// Switching stops the service when the ActivityManager lists it, and starts nothing.
		running(true);
		fire("switchservice");
		assertTrue(shadowOf(host.app).getNextStoppedService() != null);
		assertNull(nextStarted());
		// When the service is not listed, switching starts it.
		running(false);
		fire("switchservice");
		assertTrue(nextStarted() != null);
	}

	@Test
	public void widgetButtonTakesAScreenshotOrItsChosenAction() throws Exception {
		host.startService();
		AppWidgetManager widgets = AppWidgetManager.getInstance(host.app);
		int widget = shadowOf(widgets).createWidget(providerWidgetButton.class, R.layout.bttn_widget_layout);
		shadowOf(widgets).getViewFor(widget).findViewById(R.id.widgimg).performClick();
		host.idle();
		waitForPage(viewScreenshotTaken.class);
		assertTrue(host.service.getLogText().contains("Screenshot requested by widgetbutton"));

		// "Stop service" chosen on the widget's settings page
		viewSettingsTriggerAll page = Robolectric.buildActivity(viewSettingsTriggerAll.class, new Intent().putExtra("_settings_type", "widgetbutton")).setup().get();
		// The choice is saved as soon as the spinner changes, with no save button.
		page.widgetAction.setSelection(2);
		host.idle();
		running(true);
		shadowOf(widgets).getViewFor(widget).findViewById(R.id.widgimg).performClick();
		Screens.idle();
		assertTrue(shadowOf(host.app).getNextStoppedService() != null);
		assertEquals(host.app.getString(R.string.app_name) + ": " + host.app.getString(R.string.stopped), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startStopWidgetSwitchesTheServiceAndShowsWhich() throws Exception {
		AppWidgetManager widgets = AppWidgetManager.getInstance(host.app);
		int widget = shadowOf(widgets).createWidget(providerWidgetButtonStartStop.class, R.layout.bttn_widget_startstop_layout);
		// The label reads "off" before the service has ever started.
		assertEquals("off", ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.text1)).getText().toString());
		shadowOf(widgets).getViewFor(widget).findViewById(R.id.widgimgstartstop).performClick();
		Screens.idle();
		assertEquals(serviceAll.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(host.app.getString(R.string.app_name) + ": " + host.app.getString(R.string.started), ShadowToast.getTextOfLatestToast());
		host.startService();
		running(true);
		// The label turns "on" once the service itself has started.
		assertEquals("on", ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.text1)).getText().toString());

		// The label takes the click as well as the image.
		shadowOf(widgets).getViewFor(widget).findViewById(R.id.text1).performClick();
		Screens.idle();
		assertTrue(shadowOf(host.app).getNextStoppedService() != null);
		assertEquals(host.app.getString(R.string.app_name) + ": " + host.app.getString(R.string.stopped), ShadowToast.getTextOfLatestToast());
		// Destroying the service sets the label back to "off" even though the ActivityManager
		// still lists it.
		host.controller.destroy();
		assertEquals("off", ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.text1)).getText().toString());
	}

	@Test
	public void shortcutAndSearchLongPressDoTheirChosenAction() throws Exception {
		host.startService();
		// The result of this screen holds the shortcut's name and the intent a tap sends.
		Activity create = open(new Intent(Intent.ACTION_CREATE_SHORTCUT));
		Intent shortcut = shadowOf(create).getResultIntent();
		assertEquals(host.app.getString(R.string.take_screenshot), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Activity tapped = open((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		// The tapped activity finishes at once. The custom shortcut's timeout here is 3 seconds.
		assertTrue(tapped.isFinishing());
		assertTrue(host.service.getLogText().contains("Screenshot requested by customshortcut (timeout 3 s)"));
		waitForPage(viewScreenshotTaken.class);

		// the search button's page: one second's wait; its long press takes a screenshot with that
		prefs.setInt("sett_buttonlongclicksearch_timeout", 1);
		open(new Intent(Intent.ACTION_SEARCH_LONG_PRESS));
		waitFor("Screenshot requested by searchbutton (timeout 1 s)");
		waitForPage(viewScreenshotTaken.class);

		// A changed choice applies at the next tap, and the existing shortcut intent stays valid.
		prefs.setString("sett_customshortcut_onclickeddo", "startservice");
		open((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		assertEquals(host.app.getString(R.string.app_name) + ": " + host.app.getString(R.string.started), ShadowToast.getTextOfLatestToast());
		prefs.setString("sett_buttonlongclicksearch_onclickeddo", "switchservice");
		running(true);
		Activity search = open(new Intent(Intent.ACTION_SEARCH_LONG_PRESS));
		assertTrue(shadowOf(host.app).getNextStoppedService() != null);
		// The activity finishes after switching, just as it does after a screenshot.
		assertTrue(search.isFinishing());
	}
}
