package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The service's take-screenshot path, from the app's own button to a saved image. The device's
 * framebuffer is a file that the test writes: green on the top half, white below (colours that
 * read the same whichever way the host orders a pixel's red and blue bytes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceCaptureTest {

	/**
	 * Writes w*h*4 RGBA bytes. Pixel i is green while i < w*h/2, so for an even h the border falls
	 * on row h/2.
	 */
	static File writeFramebuffer(Context ctx) throws Exception {
		int[] size = ScreenshotUtils.getScreenSize(ctx);
		byte[] rgba = new byte[size[0] * size[1] * 4];
		for (int i = 0; i < size[0] * size[1]; i++) {
			boolean top = i < size[0] * size[1] / 2;
			rgba[i * 4] = (byte) (top ? 0 : 255);
			rgba[i * 4 + 1] = (byte) 255;
			rgba[i * 4 + 2] = (byte) (top ? 0 : 255);
			rgba[i * 4 + 3] = (byte) 255;
		}
		File fb = new File(ctx.getFilesDir(), "fb0");
		FileOutputStream out = new FileOutputStream(fb);
		out.write(rgba);
		out.close();
		return fb;
	}

	/**
	 * Makes captures work on this machine: the framebuffer stand-in, read by capture method 2.
	 * Returns the stand-in's path.
	 */
	static String useFramebuffer(Prefs prefs, Context ctx) throws Exception {
		// Capture method 2 reads the file at sett_framebuffer_default.
		String path = writeFramebuffer(ctx).getAbsolutePath();
		prefs.setString("sett_capturemethod_type", "noroot2");
		// Must be false: left at its default, method 2 refuses with the
		// memory-intensive-methods-disabled message, as failedCaptureIsReportedByToastAndLog
		// shows.
		prefs.setBoolean("sett_captmeth_disablememint", false);
		prefs.setString("sett_framebuffer_default", path);
		return path;
	}

	@Test
	public void appButtonSavesTheFramebufferAsScreenshot() throws Exception {
		final AppHost host = new AppHost();
		final Prefs prefs = new Prefs(host.app);
		prefs.setBoolean("mssg_start3rrfede", true);
		prefs.setInt("didtakessokint", 2);
		useFramebuffer(prefs, host.app);
		host.startService();
		viewStart1 activity = host.launch().get();

		// The button is found by its label.
		AppHost.button(activity.getWindow().getDecorView(), activity.getString(R.string.take_screenshot)).performClick();
		assertTrue(host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return host.service.getLogText().contains("Screenshot saved"); }
		}));
		assertEquals(1, prefs.getInt("screenshots_taken", 0));

		String path = ScreenshotUtils.getLatestImagePath(ScreenshotUtils.getScreenshotDir(host.app, prefs));
		Bitmap shot = BitmapFactory.decodeFile(path);
		int[] size = ScreenshotUtils.getScreenSize(host.app);
		// The saved image has the screen's width, green in the top half and white at the bottom.
		assertEquals(size[0], shot.getWidth());
		assertEquals(Color.GREEN, shot.getPixel(5, 5));
		assertEquals(Color.WHITE, shot.getPixel(5, size[1] - 5));
		assertTrue(host.service.getLogText().contains("Screenshot saved: " + path));
		// "ask", the after-action by default, opens the after-capture page on the image
		assertTrue(host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return shadowOf(host.app).peekNextStartedActivity() != null; }
		}));
		// The started page gets the saved path in "_img_loc", the extra that viewScreenshotTaken
		// reads.
		Intent after = shadowOf(host.app).getNextStartedActivity();
		assertEquals(viewScreenshotTaken.class.getName(), after.getComponent().getClassName());
		assertEquals(path, after.getStringExtra("_img_loc"));
	}

	@Test
	public void capturesUnderOneNameAreNumberedInsteadOfOverwritten() throws Exception {
		final AppHost host = new AppHost();
		final Prefs prefs = new Prefs(host.app);
		File dir = new File(host.app.getFilesDir(), "shots");
		prefs.setString("sett_ssdir", dir.getPath());
		prefs.setString("sett_ssfilename", "holiday");
		// The captures below use the "appbutton" source, whose timeout this sets to 0.
		prefs.setInt("sett_appbutton_timeout", 0);
		useFramebuffer(prefs, host.app);
		final serviceAll service = host.startService();

		// Each round waits until the counter reaches i, so the second capture starts only after
		// the first is saved.
		for (int i = 1; i <= 2; i++) {
			final int taken = i;
			service.takeScreenshot("appbutton", null);
			assertTrue(host.waitFor(new Callable<Boolean>() {
				public Boolean call() { return prefs.getInt("screenshots_taken", 0) == taken; }
			}));
		}
		// The second capture under the same name is numbered 1 instead of replacing the first.
		assertTrue(new File(dir, "holiday.png").exists());
		assertTrue(new File(dir, "holiday1.png").exists());
	}

	@Test
	public void failedCaptureIsReportedByToastAndLog() throws Exception {
		AppHost host = new AppHost();
		Prefs prefs = new Prefs(host.app);
		// The memory-intensive switch keeps its default here, so this method refuses to capture.
		prefs.setString("sett_capturemethod_type", "noroot2");
		prefs.setInt("sett_appbutton_timeout", 0);
		final serviceAll service = host.startService();

		service.takeScreenshot("appbutton", null);
		final String reason = host.app.getString(R.string.memory_intensive_capture_methods_disabled_in_settings);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(reason); }
		}));
		// Error entries end with "**" in the log text, like the error entry in ServiceLogTest.
		assertTrue(service.getLogText().contains(reason + "**"));
	}

	/** Method 2 copies the framebuffer through the shell; half the bytes (as at 16 bits) is too few. */
	@Test
	public void framebufferCaptureSavesIntoAFolderWithASemicolonAndRefusesAShortDump() throws Exception {
		final AppHost host = new AppHost();
		final Prefs prefs = new Prefs(host.app);
		// A semicolon and a space in the folder must stay part of one path on its way through the
		// shell.
		File dir = new File(host.app.getFilesDir(), "Rome; day 2");
		prefs.setString("sett_ssdir", dir.getPath());
		prefs.setInt("sett_appbutton_timeout", 0);
		String fb = useFramebuffer(prefs, host.app);
		final serviceAll service = host.startService();

		service.takeScreenshot("appbutton", null);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return prefs.getInt("screenshots_taken", 0) == 1; }
		}));
		assertEquals(Color.GREEN, BitmapFactory.decodeFile(ScreenshotUtils.getLatestImagePath(ScreenshotUtils.getScreenshotDir(host.app, prefs))).getPixel(5, 5));

		// Half the bytes is what a 16-bit frame of this size would take; the capture must fail and
		// log unknown_error as an error.
		RandomAccessFile half = new RandomAccessFile(fb, "rw");
		half.setLength(half.length() / 2);
		half.close();
		service.takeScreenshot("appbutton", null);
		final String reason = host.app.getString(R.string.unknown_error);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			public Boolean call() { return service.getLogText().contains(reason + "**"); }
		}));
	}

	/** Method 3's screen server sends a 24-bit frame: green on the top half, white below. */
	@Test
	public void screenServerFrameOf24BitsIsSaved() throws Exception {
		// Method 3 connects here; port 42380 on localhost, with a backlog of 1.
		final ServerSocket server = new ServerSocket(42380, 1, InetAddress.getByName("localhost"));
		try {
			final AppHost host = new AppHost();
			final Prefs prefs = new Prefs(host.app);
			prefs.setString("sett_capturemethod_type", "noroot3");
			prefs.setInt("sett_appbutton_timeout", 0);
			final int[] size = ScreenshotUtils.getScreenSize(host.app);
			final byte[] rgb = new byte[size[0] * size[1] * 3];
			for (int i = 0; i < size[0] * size[1]; i++) {
				boolean top = i < size[0] * size[1] / 2;
				// Red and blue get the same byte, so their order in the frame does not matter.
				rgb[i * 3] = rgb[i * 3 + 2] = (byte) (top ? 0 : 255);
				rgb[i * 3 + 1] = (byte) 255;
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						Socket client = server.accept();
						// The request is read, but its bytes are not checked.
						client.getInputStream().read(new byte[6]);
						// Header: width, height and depth 24 in ASCII, ended by a NUL, then w*h*3
						// RGB bytes.
						client.getOutputStream().write((size[0] + " " + size[1] + " 24\0").getBytes("ASCII"));
						client.getOutputStream().write(rgb);
						client.close();
					} catch (Exception e) { }
				}
			}).start();
			host.startService().takeScreenshot("appbutton", null);
			assertTrue(host.waitFor(new Callable<Boolean>() {
				public Boolean call() { return prefs.getInt("screenshots_taken", 0) == 1; }
			}));

			Bitmap shot = BitmapFactory.decodeFile(ScreenshotUtils.getLatestImagePath(ScreenshotUtils.getScreenshotDir(host.app, prefs)));
			assertEquals(Color.GREEN, shot.getPixel(5, 5));
			assertEquals(Color.WHITE, shot.getPixel(5, size[1] - 5));
		} finally {
			server.close();
		}
	}
}
