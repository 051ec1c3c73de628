package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The capture settings screens, run on this machine's stand-ins: the device's framebuffer is a file
 * that the test writes (method 2 reads it); every other method runs its commands in a real shell
 * and fails with its own message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureSettingsTest {

	/** Robolectric's own spinner calls its listener at once with no view; use the real one. */
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void defaultSpinners() {
		// Cleared so later tests get Robolectric's default spinner.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Writes the picture as the device's RGBA framebuffer and points the settings at it. */
	static void writeFramebuffer(AppHost host, Bitmap picture) throws Exception {
		// Four bytes per pixel: a 320x200 picture takes 256,000 bytes.
		byte[] rgba = new byte[picture.getWidth() * picture.getHeight() * 4];
		for (int i = 0; i < rgba.length / 4; i++) {
			// Row-major: byte group i is pixel (i % width, i / width).
			int c = picture.getPixel(i % picture.getWidth(), i / picture.getWidth());
			// The ARGB int is written as R, G, B, A; each byte cast keeps the low 8 bits of its
			// shift.
			rgba[i * 4] = (byte) (c >> 16);
			rgba[i * 4 + 1] = (byte) (c >> 8);
			rgba[i * 4 + 2] = (byte) c;
			rgba[i * 4 + 3] = (byte) (c >>> 24);
		}
		File fb = new File(host.app.getFilesDir(), "fb0");
		FileOutputStream out = new FileOutputStream(fb);
		out.write(rgba);
		out.close();
		// Method 2 reads the framebuffer from the path stored here.
		new Prefs(host.app).setString("sett_framebuffer_default", fb.getAbsolutePath());
	}

	/** The views of that type under root, in screen order. */
	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(root)) out.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
		}
		return out;
	}

	static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed latest dialog reads as empty, so a wait cannot match the text of a dialog
		// that has closed.
		return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : AppHost.texts(dialog.getWindow().getDecorView());
	}

	static void clickDialogButton(AppHost host, int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		host.idle();
	}

	/** Waits, as a user does, until the latest dialog shows a text that contains the part. */
	static boolean waitForDialog(AppHost host, final String part, int seconds) throws Exception {
		Callable<Boolean> shown = new Callable<Boolean>() {
			public Boolean call() { return dialogTexts().toString().contains(part); }
		};
		// waitFor gives up after 30 s, so it is repeated: 180 s is six tries.
		for (int waited = 0; waited < seconds; waited += 30) {
			if (host.waitFor(shown)) return true;
		}
		return false;
	}

	/**
	 * The device's panel is natively portrait and shows this landscape screen (display rotation
	 * 90) turned a quarter clockwise; Robolectric reads the frame's RGBA bytes as BGRA, so the
	 * capture also has red and blue swapped. Auto-detect must find both on its test pattern.
	 */
	@Test
	@Config(qualifiers = "land")
	public void autoDetectTriesEveryMethodAndSelectStoresTheFramebufferMethod() throws Exception {
		AppHost host = new AppHost();
		Prefs prefs = new Prefs(host.app);
		prefs.setBoolean("sett_captmeth_disablememint", false);
		prefs.setBoolean("sett_screenshot_rotate_auto_apply", false);
		serviceAll service = host.startService();
		viewSettingsCaptureMethodAuto auto = Robolectric.buildActivity(viewSettingsCaptureMethodAuto.class).setup().get();
		host.idle();
		View window = auto.getWindow().getDecorView();
		// The screen as drawn here is the pattern that auto-detect has to recognise in the
		// capture.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		Matrix quarter = new Matrix();
		// A quarter turn clockwise, as the natively portrait panel shows the landscape screen.
		quarter.postRotate(90);
		writeFramebuffer(host, Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight(), quarter, false));

		// The positive button starts the run over every method.
		clickDialogButton(host, DialogInterface.BUTTON_POSITIVE);
		// The detected adjustments undo both changes: b-r swaps the colours back and -90 undoes
		// the quarter turn.
		String found = auto.getString(R.string.switch_colors) + ": b-r - " + auto.getString(R.string.rotate) + ": -90";
		assertTrue(waitForDialog(host, found, 180));
		List<String> listed = dialogTexts();
		assertTrue(listed.toString(), listed.contains(auto.getString(R.string.method) + " \"No Root 2\" "));
		assertTrue(listed.toString(), listed.contains(auto.getString(R.string.method) + " \"Root 2\" "));

		String log = service.getLogText();
		// One entry per method tried, whether it worked or failed. Splitting with -1 keeps a
		// trailing empty piece, so entries = pieces - 1.
		int entries = log.split("Capture method auto: (screenshot made|error screenshot method) \\(", -1).length - 1;
		assertEquals(auto.methods.size(), entries);
		assertTrue(log, log.contains("(No Root 3): " + auto.getString(R.string.not_able_to_connect)));
		assertTrue(log, log.contains("(No Root 11): " + auto.getString(R.string.needed_files_not_found)));
		assertTrue(log, log.contains("(Root 16): " + auto.getString(R.string.the_screenshot_was_not_created)));

		for (View row : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), View.class)) {
			// The noroot2 row is chosen by its holder's method key, not by its position.
			if (row.getTag() instanceof CaptureMethodHolder && ((CaptureMethodHolder) row.getTag()).captureResult.methodKey.equals("noroot2")) row.performClick();
		}
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		host.idle();
		clickDialogButton(host, DialogInterface.BUTTON_POSITIVE);
		assertEquals("noroot2", prefs.getString("sett_capturemethod_type", ""));
		assertEquals("b-r", prefs.getString("sett_screenshot_switchcolors", ""));
		assertEquals(-90, prefs.getInt("sett_screenshot_rotate", 0));
		assertEquals(2, prefs.getInt("didtakessokint", 0));
		assertTrue(auto.isFinishing());
	}

	@Test
	public void manualTestReportsTheFramebufferMethodWorkingAndAnotherFailing() throws Exception {
		AppHost host = new AppHost();
		Prefs prefs = new Prefs(host.app);
		prefs.setBoolean("sett_captmeth_disablememint", false);
		// Method noroot2 reads the framebuffer file written here.
		prefs.setString("sett_framebuffer_default", ServiceCaptureTest.writeFramebuffer(host.app).getAbsolutePath());
		host.startService();
		viewSettingsCaptureMethod screen = Robolectric.buildActivity(viewSettingsCaptureMethod.class).setup().get();
		host.idle();
		View root = screen.getWindow().getDecorView();
		Spinner methods = find(root, Spinner.class).get(0);

		// Spinner position 1 is noroot2, as the next assertion checks.
		methods.setSelection(1);
		host.idle();
		assertEquals("noroot2", prefs.getString("sett_capturemethod_type", ""));
		AppHost.button(root, screen.getString(R.string.test)).performClick();
		// The test asks first; its positive button runs it.
		clickDialogButton(host, DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitForDialog(host, screen.getString(R.string.done) + "!", 30));
		assertEquals(2, prefs.getInt("didtakessokint", 0));
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer gets a file with content, not an empty one.
		assertTrue(new File(view.getData().getPath()).length() > 100);

		// The method at position 3 fails here with not_able_to_connect under an error title.
		methods.setSelection(3);
		host.idle();
		AppHost.button(root, screen.getString(R.string.test)).performClick();
		clickDialogButton(host, DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitForDialog(host, screen.getString(R.string.not_able_to_connect), 30));
		assertTrue(dialogTexts().contains(screen.getString(R.string.error)));
	}

	/** Waits until the screen opens the image viewer and returns the image's path. */
	static String viewedImage(AppHost host, final Activity screen) throws Exception {
		assertTrue(host.waitFor(new Callable<Boolean>() {
			// peek leaves the intent in place, so the get below still returns it.
			public Boolean call() { return shadowOf(screen).peekNextStartedActivity() != null; }
		}));
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getData().getPath();
	}

	/**
	 * The framebuffer is green on top and white below. Switching red and green, rotating a quarter
	 * clockwise, cropping and a custom text must all show in the test capture.
	 */
	@Test
	public void adjustmentsTestAppliesTheChosenAdjustmentsToACapture() throws Exception {
		AppHost host = new AppHost();
		Prefs prefs = new Prefs(host.app);
		ServiceCaptureTest.useFramebuffer(prefs, host.app);
		prefs.setBoolean("mssg_settingsadvsdr4t", true);
		host.startService();
		viewSettingsScreenshotAdjustments screen = Robolectric.buildActivity(viewSettingsScreenshotAdjustments.class).setup().get();
		host.idle();
		View root = screen.getWindow().getDecorView();
		// These choices give the colour switch, quarter turn and text that the method comment
		// lists.
		find(root, Spinner.class).get(0).setSelection(1);
		find(root, Spinner.class).get(1).setSelection(2);
		find(root, EditText.class).get(0).setText("Hi");
		host.idle();
		AppHost.button(root, screen.getString(R.string.test)).performClick();
		// The first run only has to reach the viewer; its image is not checked.
		viewedImage(host, screen);

		for (CheckBox box : find(root, CheckBox.class)) {
			// the crop's "Enable" comes before the overlay image's
			if (box.getText().toString().equals(screen.getString(R.string.enable))) { box.setChecked(true); break; }
		}
		AppHost.button(root, screen.getString(R.string.select)).performClick();
		Intent crop = shadowOf(screen).getNextStartedActivity();
		// A 280x200 crop at (20,135). After the quarter turn the output is 200 wide and 280 tall.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_x", 20).putExtra("crop_y", 135).putExtra("crop_width", 280).putExtra("crop_height", 200));
		host.idle();
		AppHost.button(root, screen.getString(R.string.test)).performClick();
		Bitmap out = BitmapFactory.decodeFile(viewedImage(host, screen));

		// cropped (in the capture's own coordinates), then turned: the red top lies on the right
		assertEquals(200, out.getWidth());
		assertEquals(280, out.getHeight());
		assertEquals(Color.WHITE, out.getPixel(10, 10));
		assertEquals(Color.RED, out.getPixel(190, 10));
		// the text's dark box in the bottom right corner
		assertTrue(Color.red(out.getPixel(192, 272)) < 128);
	}
}
