package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The help and about screens, and the rate and social-media prompts at the start. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	AppHost host = new AppHost();

	@Before
	public void setUp() {
		Prefs prefs = new Prefs(host.app);
		prefs.setBoolean("mssg_start3rrfede", true);
		prefs.setInt("didtakessokint", 2);
		// launch() below binds to serviceAll, and only after startService() does bindService() get
		// the service's binder.
		host.startService();
	}

	/** Clicks the button and opens the activity that it starts. */
	static Activity open(Activity from, int text) throws Exception {
		AppHost.button(from.getWindow().getDecorView(), from.getString(text)).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		// The activity is built from the class name in the started intent, so this follows
		// whatever the button starts; setup() runs it to resumed.
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
	}

	static List<String> texts(Activity activity) {
		return AppHost.texts(activity.getWindow().getDecorView());
	}

	@Test
	public void helpAndAboutScreensOpenFromTheirButtons() throws Exception {
		viewStart1 start = host.launch().get();
		Activity help = open(start, R.string.help);
		assertTrue(texts(help).contains(start.getString(R.string.trigger_methods)));

		Activity about = open(start, R.string.about);
		assertTrue(texts(about).contains(start.getString(R.string.social_media)));
		AppHost.button(about.getWindow().getDecorView(), start.getString(R.string.rate_5_stars)).performClick();
		// The rate button opens the store's market link for this package.
		assertEquals("market://details?id=" + start.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());

		Activity methods = Robolectric.buildActivity(viewSettingsCaptureMethod.class).setup().get();
		Activity noMethodHelp = open(methods, R.string.manual);
		assertTrue(texts(noMethodHelp).contains(start.getString(R.string.no_capture_method_help)));
	}

	/** Titles of the dialogs that a start of the app shows. */
	List<String> start() {
		// The shadow keeps every dialog shown in the test, so only those after this index belong
		// to this start.
		int before = ShadowDialog.getShownDialogs().size();
		// Finishing ends this start, so the next call builds a fresh activity and counts as a new
		// start.
		host.launch().get().finish();
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
			// The first visible, non-blank text of a dialog is taken as its title.
			titles.add(AppHost.texts(dialog.getWindow().getDecorView()).get(0));
		}
		return titles;
	}

	/** The prompts read the wall clock: time passes by moving their stored times back. */
	void later(int hours) {
		for (String file : new String[] {"apprater1", "socialmedia1"}) {
			Prefs prefs = new Prefs(host.app, file);
			for (String key : new String[] {"firsttimeappstarted", "lastshown"}) {
				// Only positive stored times move; a zero or absent time stays as it is. 49 h
				// moves a time back by 176,400,000 ms.
				if (prefs.getLong(key) > 0) prefs.setLong(key, prefs.getLong(key) - hours * 3600000L);
			}
		}
	}

	/**
	 * The rate prompt: on the 4th start once 48 h have passed, again after 48 h and 4 more starts
	 * unless "no thanks". The social-media prompt: on the 7th start once 3 days and 4 h have passed.
	 */
	@Test
	public void promptsComeOnTheStartsTheirRulesName() throws Exception {
		String rate = host.app.getString(R.string.rate_5_stars), social = host.app.getString(R.string.ice_cold_apps);
		assertEquals(List.of(), start());
		// 49 h is past the 48 h the rate prompt waits.
		later(49);
		assertEquals(List.of(), start());
		assertEquals(List.of(), start());
		// The 4th start: the one before the wait plus these three.
		assertEquals(List.of(rate), start());
		AppHost.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.app.getString(R.string.no_thanks)).performClick();
		host.idle();
		later(49);
		// After "no thanks" the rate prompt stays away, though another 49 h and more starts pass.
		assertEquals(List.of(), start());
		assertEquals(List.of(), start());
		// The 7th start. 98 h have passed in all, more than 3 days and 4 h (76 h).
		assertEquals(List.of(social), start());
		assertEquals(List.of(), start());
	}

	@Test
	public void ratingInTheStoreEndsTheRatePrompts() throws Exception {
		String rate = host.app.getString(R.string.rate_5_stars);
		start();
		later(49);
		start();
		start();
		assertEquals(List.of(rate), start());
		AppHost.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), rate).performClick();
		host.idle();
		later(49);
		List<String> titles = new ArrayList<String>();
		// Four more starts after 49 h would bring the rate prompt back had it not been rated.
		for (int i = 0; i < 4; i++) titles.addAll(start());
		assertFalse(titles.toString(), titles.contains(rate));
	}
}
