package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceLogTest {

	/** Entries written from worker threads under the log's three names show on the log screen. */
	@Test
	public void logScreenShowsTheServiceLogNewestFirst() throws Exception {
		AppHost host = new AppHost();
		final serviceAll service = host.startService();
		// an afternoon entry shows its time on the 24-hour clock
		Calendar afternoon = Calendar.getInstance();
		// Added to service.log directly, with the time as a millisecond string under "time".
		afternoon.set(2026, Calendar.MARCH, 1, 13, 5, 0);
		HashMap<String, String> entry = new HashMap<String, String>();
		entry.put("time", String.valueOf(afternoon.getTimeInMillis()));
		entry.put("name", "system");
		entry.put("data_type", "update");
		entry.put("data_message", "zeroth");
		service.log.add(entry);
		// addLog is called from a thread other than the main one.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				service.addLog("first", "detect", "update");
				service.addLog("second", "manual", "error");
				service.addLog("third", "system", "update");
			}
		});
		worker.start();
		worker.join();

		viewSettings settings = Robolectric.buildActivity(viewSettings.class).setup().get();
		// The log button on the settings screen must start viewSettingsLog.
		AppHost.button(settings.getWindow().getDecorView(), settings.getString(R.string.log)).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(viewSettingsLog.class.getName(), next.getComponent().getClassName());
		viewSettingsLog screen = Robolectric.buildActivity(viewSettingsLog.class, next).setup().get();
		host.idle();

		// The log text is child 1 of llEmpty.
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.llEmpty);
		String text = ((TextView) list.getChildAt(1)).getText().toString();
		// Newest first: third, then second, then first.
		assertTrue(text, text.indexOf("[system] - third") < text.indexOf("[manual] - second"));
		assertTrue(text, text.indexOf("[manual] - second") < text.indexOf("[detect] - first"));
		// The "error" entry is marked with "**".
		assertTrue(text, text.contains("[manual] - second**"));
		// A millisecond time is shown on the 24-hour clock.
		assertTrue(text, text.contains("2026-03-01 13:05:00 [system] - zeroth"));
	}
}
