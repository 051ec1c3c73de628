package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.net.BindException;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appmaker.MakerServer;

/**
 * What the maker's server (its stand-in, reached through src/test/resources/hosts) tells the app
 * at each start through MainFragment's RemoteDataTask, and the capture-method reports it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class MakerServerTest {
	/**
	 * Created before setUp, which needs host.app for the prefs and the service.
	 */
	AppHost host = new AppHost();
	MakerServer server;

	@Before
	public void setUp() throws Exception {
		Prefs prefs = new Prefs(host.app);
		prefs.setBoolean("mssg_start3rrfede", true);
		prefs.setInt("didtakessokint", 2);
		host.startService();
		// port 80 is the machine's: wait while another run holds it
		for (int i = 0; server == null; i++) {
			try {
				server = new MakerServer(80);
			} catch (BindException e) {
				if (i == 120) throw e;
				Thread.sleep(500);
			}
		}
	}

	@After
	public void tearDown() {
		// Frees port 80 for the next test or run.
		server.stop();
	}

	/** Opens the start screen and waits for its calls to the server to end. */
	viewStart1 start() throws Exception {
		viewStart1 activity = host.launch().get();
		((MainFragment) activity.getSupportFragmentManager().findFragmentByTag("main")).remoteDataThread.join(20000);
		host.idle();
		return activity;
	}

	/** The texts of the dialog on top, if one shows. */
	static List<String> dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Empty when there is no dialog or it was dismissed, so containment checks fail instead of
		// throwing.
		return dialog != null && dialog.isShowing() ? AppHost.texts(dialog.getWindow().getDecorView()) : Collections.<String>emptyList();
	}

	void click(String text) {
		AppHost.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
		host.idle();
	}

	@Test
	public void messageShowsAtTheNextStart() throws Exception {
		server.answer("getmessage", "{\"status\":\"message\",\"title\":\"News\",\"message\":\"Version 2 is out\"}");
		start();
		assertTrue(dialog().containsAll(List.of("News", "Version 2 is out")));
	}

	@Test
	public void rememberedMessageIsNotShownTwice() throws Exception {
		server.answer("getmessage", "{\"status\":\"messageremember\",\"uniqueid\":\"news7\",\"title\":\"News\",\"message\":\"Version 2 is out\"}");
		viewStart1 first = start();
		assertTrue(dialog().contains("Version 2 is out"));
		click(first.getString(R.string.don_t_show_again));
		click(first.getString(R.string._continue));
		first.finish();

		start();
		// The message is still fetched at each start (two calls), but the app does not show it
		// again.
		assertEquals(2, server.reports.stream().filter(r -> r.path.endsWith("/getmessage.html")).count());
		assertFalse(dialog().contains("Version 2 is out"));
	}

	@Test
	public void disableappClosesTheAppAtTheNextStart() throws Exception {
		server.answer("getmessage", "{\"status\":\"disableapp\",\"title\":\"Stopped\",\"message\":\"This copy is disabled\"}");
		assertFalse(start().isFinishing());
		assertTrue(dialog().contains("This copy is disabled"));

		// With no server answering, the app still closes on the remembered disable.
		server.stop();
		viewStart1 next = start();
		assertTrue(next.isFinishing());
		assertEquals(next.getString(R.string.closing) + "...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withTheServerStoppedTheAppStartsNormally() throws Exception {
		server.stop();
		viewStart1 activity = start();
		assertFalse(activity.isFinishing());
		assertTrue(dialog().isEmpty());
		assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.take_screenshot)));
	}

	/** errquit, from the start call or the message call: a dialog whose OK closes the app. */
	@Test
	public void errquitClosesTheAppFromEitherCall() throws Exception {
		server.answer("data_locations", "{\"status\":\"errquit\",\"message\":\"Update required\"}");
		viewStart1 activity = start();
		assertTrue(dialog().contains("Update required"));
		click(activity.getString(R.string.ok));
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.closing) + "...", ShadowToast.getTextOfLatestToast());

		server.answer("data_locations", null);
		server.answer("getmessage", "{\"status\":\"errquit\",\"title\":\"Closed\",\"message\":\"Service ended\"}");
		activity = start();
		assertTrue(dialog().containsAll(List.of("Closed", "Service ended")));
		click(activity.getString(R.string.ok));
		assertTrue(activity.isFinishing());
	}

	/** The capture-method report that arrives at the host, once it does. */
	MakerServer.Report report(String to) throws Exception {
		// Waits until a matching report arrives, then takes the first one sent to that host.
		assertTrue(host.waitFor(() -> server.reports.stream().anyMatch(r -> r.host.equals(to) && r.path.endsWith("/capturemethods_auto.html"))));
		return server.reports.stream().filter(r -> r.host.equals(to) && r.path.endsWith("/capturemethods_auto.html")).findFirst().get();
	}

	/** The auto-detect screen's report (here of a run cancelled after one method), and the first start's. */
	@Test
	public void autoDetectReportsArrive() throws Exception {
		Prefs prefs = new Prefs(host.app);
		prefs.setBoolean("mssg_settingsautosdfi4", true);
		viewSettingsCaptureMethodAuto auto = Robolectric.buildActivity(viewSettingsCaptureMethodAuto.class).setup().get();
		// Cancelled only after one method was tested, so the report lists a non-empty tested set.
		assertTrue(host.waitFor(() -> auto.testedMethods.length() > 0));
		auto.progress.progressDialog.cancel();
		MakerServer.Report report = report("www.vendor.example");
		assertEquals("1", report.form.get("ss_capturemethods_cancelled"));
		assertEquals(auto.testedMethods, report.form.get("ss_capturemethods_tested"));

		// Reset so the next launch sends the first start's report to the other host.
		prefs.setInt("didtakessokint", 0);
		host.launch();
		assertTrue(report("www.appmaker.example").form.get("ss_capturemethods_tested").startsWith("noroot5,"));
	}
}
