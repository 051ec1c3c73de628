package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.widget.CheckBox;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The web-server trigger, set up on its settings page and switched on the triggers screen, then
 * asked for a screenshot by a real HTTP client.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebServerTest {

	static HttpURLConnection get(int port, String login) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		if (login != null) {
			// Basic authentication sends "name:password" in Base64; NO_WRAP keeps a line break out
			// of the header value.
			connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP));
		}
		return connection;
	}

	@Test
	public void browserGetsAScreenshotBehindLoginAndThePortIsFreedWhenOff() throws Exception {
		AppHost host = new AppHost();
		Prefs prefs = new Prefs(host.app);
		ServiceCaptureTest.useFramebuffer(prefs, host.app);
		host.startService();
		// Port 0 makes the socket pick a free port, which is closed again so the server can take
		// it.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();

		viewSettingsTriggerAll page = Robolectric.buildActivity(viewSettingsTriggerAll.class,
				new Intent(host.app, viewSettingsTriggerAll.class).putExtra("_settings_type", "webserver")).setup().get();
		host.idle();
		page.webserverPort.setText(String.valueOf(port));
		page.webserverEnableAuth.setChecked(true);
		page.webserverUsername.setText("user");
		page.webserverPassword.setText("secret");
		page.onBackPressed();

		viewSettingsTrigger triggers = Robolectric.buildActivity(viewSettingsTrigger.class).setup().get();
		host.idle();
		CheckBox enable = (CheckBox) AppHost.button(triggers.getWindow().getDecorView(), triggers.getString(R.string.enable_webserver));
		// Enabling the trigger here is what starts the server with the port and login saved on
		// Back.
		enable.performClick();

		// A request with no login and one with a wrong password must both be refused with 401.
		assertEquals(401, get(port, null).getResponseCode());
		assertEquals(401, get(port, "user:wrong").getResponseCode());
		HttpURLConnection ok = get(port, "user:secret");
		assertEquals(200, ok.getResponseCode());
		assertEquals("image/png", ok.getContentType());
		Bitmap shot = BitmapFactory.decodeStream(ok.getInputStream());
		assertEquals(Color.GREEN, shot.getPixel(5, 5));
		// not kept, since "save taken screenshots" is off
		assertEquals(0, new File(ScreenshotUtils.getScreenshotDir(host.app, prefs)).list(new java.io.FilenameFilter() {
			public boolean accept(File dir, String name) { return name.endsWith(".png"); }
		}).length);

		// The second click turns the trigger off, which must stop the server and free its port.
		enable.performClick();
		assertFalse(prefs.getBoolean("sett_webserver_enable", true));
		assertTrue(AppUtils.isPortAvailable(port));
	}
}
