package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first start's capture method detection (MainFragment, CaptureTask and its HangWatchTask
 * watchdog). This machine looks rooted, so the rooted list is tried; none of its methods has what
 * it needs here.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartDetectionTest {

	static MainFragment start(AppHost host) {
		new Prefs(host.app).setBoolean("mssg_start3rrfede", true);
		host.startService();
		viewStart1 activity = host.launch().get();
		// The main fragment is found by its tag.
		return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
	}

	@Test
	public void detectionFindsNoMethodAndTurnsOnTheFolderListener() throws Exception {
		AppHost host = new AppHost();
		Prefs prefs = new Prefs(host.app);
		MainFragment main = start(host);

		assertTrue(CaptureSettingsTest.waitForDialog(host, main.getString(R.string.take_ss_on_ics), 60));
		// The order matters: the methods are tried in this order, each followed by a comma.
		assertEquals("noroot5,noroot6,root10,noroot4,root3,root11,noroot11,", main.testedMethods);
		assertTrue(main.errorLog, main.errorLog.contains("noroot11: " + main.getString(R.string.needed_files_not_found)));
		// No method worked, yet noroot3 is stored and the folder listener is turned on for the
		// screenshots folder.
		assertEquals("noroot3", prefs.getString("sett_capturemethod_type", ""));
		assertEquals(1, prefs.getInt("didtakessokint", 0));
		assertTrue(prefs.getBoolean("sett_folderlistener_enable", false));
		assertTrue(prefs.getString("sett_folderlistener_dirtowatch", "").endsWith("Pictures/Screenshots/"));
	}

	/** The screen server of method root3 takes the request on its port but never answers. */
	@Test
	public void watchdogReportsACaptureThatHangs() throws Exception {
		// With a backlog of 1 the system accepts the connection, but nothing reads or replies, so
		// the capture waits until the watchdog reports it.
		ServerSocket silent = new ServerSocket(42380, 1, InetAddress.getByName("localhost"));
		try {
			AppHost host = new AppHost();
			MainFragment main = start(host);

			assertTrue(CaptureSettingsTest.waitForDialog(host, main.getString(R.string.hanging_processes_txt1), 60));
			// root3 is the last one tried, because the hang stops the run there.
			assertTrue(main.testedMethods.endsWith("root3,"));
			assertTrue(host.service.getLogText().contains("Capture method auto hangs..."));
		} finally {
			// Closed even when an assertion fails, so the port is free for later tests.
			silent.close();
		}
	}
}
