package com.seldetra.screenshotultimatepro;

import static com.seldetra.screenshotultimatepro.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import imagehost.ImageHostServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The after-capture page: its edits, crop, revert, delete, share and uploads on its one image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTakenTest {

	File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shots");
	File shot;
	viewScreenshotTaken page;

	/**
	 * Sets the screenshot folder and a flag in Prefs before the page is built, since the page
	 * reads them during setup, then opens the page on shot.png through the "_img_loc" extra.
	 */
	void openPage() throws Exception {
		Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
		prefs.setString("sett_ssdir", dir.getPath());
		prefs.setBoolean("mssg_screenshottakenewr456", true);
		shot = image(dir, "shot.png", Color.RED, Color.BLUE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewScreenshotTaken.class).putExtra("_img_loc", shot.getPath());
		page = Robolectric.buildActivity(viewScreenshotTaken.class, intent).setup().get();
		idle();
	}

	/** One of the page's buttons and the numbered item of the menu it opens. */
	void menu(int button, int which) {
		// The item index counts from 0 in the dialog that the button opens.
		page.findViewById(button).performClick();
		shadowOf(latest()).clickOnItem(which);
		idle();
	}

	/**
	 * Edits run on page.worker, so the file is final only after the join; idle then runs what the
	 * worker posted back.
	 */
	void apply() throws Exception {
		ok();
		page.worker.join();
		idle();
	}

	@Test
	public void pageEditsCropsRevertsAndDeletesItsImage() throws Exception {
		openPage();
		// the capture keeps the original beside the image
		ScreenshotUtils.copyFile(shot.getPath(), shot + ".bak");

		menu(R.id.buttonEdit, 1); // crop
		// Crop goes through a screen started for a result; cropOnScreen drives that screen, which
		// must finish with RESULT_OK.
		ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Activity.RESULT_OK, shadowOf(cropOnScreen(request.intent)).getResultCode());
		check(shot, 50, 35, Color.BLUE, Color.RED);
		assertEquals(Color.RED, decode(shot).getPixel(23, 0));
		assertEquals(Color.BLUE, decode(shot).getPixel(24, 0));

		menu(R.id.buttonEdit, 4); // rotate 90 degrees: the left part goes on top
		pick(0, 2);
		apply();
		// A quarter turn swaps the sides, so the 50x35 crop becomes 35x50.
		check(shot, 35, 50, Color.RED, Color.BLUE);

		menu(R.id.buttonEdit, 5); // mirror vertically
		find(latest(), CheckBox.class, 1).performClick();
		apply();
		check(shot, 35, 50, Color.BLUE, Color.RED);

		menu(R.id.buttonEdit, 7); // switch red and green
		pick(0, 1);
		apply();
		// Only red turns green; pure blue has no red or green to swap.
		check(shot, 35, 50, Color.BLUE, Color.GREEN);

		menu(R.id.buttonEdit, 6); // effects: invert
		find(latest(), CheckBox.class, 6).performClick();
		apply();
		// Invert flips each colour channel and keeps alpha: blue 0xFF0000FF becomes yellow
		// 0xFFFFFF00, and green becomes magenta.
		check(shot, 35, 50, Color.YELLOW, Color.MAGENTA);

		menu(R.id.buttonEdit, 3); // add information: a custom text at the top left
		pick(0, 3);
		find(latest(), EditText.class, 0).setText("Hi");
		apply();
		// The text changes pixel (6,6) away from the yellow background, while the size and the
		// colours checked below stay the same.
		assertNotEquals(Color.YELLOW, decode(shot).getPixel(6, 6));
		check(shot, 35, 50, Color.YELLOW, Color.MAGENTA);

		Bitmap black = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		black.eraseColor(Color.BLACK);
		// Written outside the screenshot folder, so that folder still holds only the screenshot.
		File overlay = new File(dir.getParentFile(), "overlay.png");
		FileOutputStream out = new FileOutputStream(overlay);
		black.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		menu(R.id.buttonEdit, 8); // overlay it, fully opaque, at the bottom right
		find(latest(), EditText.class, 0).setText(overlay.getPath());
		find(latest(), SeekBar.class, 0).setProgress(255);
		apply();
		// A 10x10 overlay at the bottom right of 35x50 covers x 25..34 and y 40..49, so column 24
		// keeps magenta.
		assertEquals(Color.BLACK, decode(shot).getPixel(25, 40));
		assertEquals(Color.MAGENTA, decode(shot).getPixel(24, 49));

		// Revert restores the image from its .bak copy, which undoes the crop too: back to 60x40.
		menu(R.id.buttonOther, 2); // revert to original
		apply();
		check(shot, 60, 40, Color.BLUE, Color.RED);

		// Delete removes the image and its backup, finishes the page and sets "refreshall" in the
		// result.
		menu(R.id.buttonOther, 3); // delete
		apply();
		assertFalse(shot.exists() || new File(shot + ".bak").exists());
		assertTrue(page.isFinishing());
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("refreshall", false));
	}

	@Test
	public void shareSendsACopyUnderTheGivenName() throws Exception {
		openPage();
		menu(R.id.buttonShare, 0);
		find(latest(), EditText.class, 0).setText("holiday");
		ok();
		Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("holiday.png", copy.getName());
		assertArrayEquals(FileUtils.readFileBytes(shot.getPath()), FileUtils.readFileBytes(copy.getPath()));
	}

	/**
	 * Reads the whole body behind a link; read returns -1 at the end of the stream, which ends the
	 * loop.
	 */
	static byte[] fetch(String link) throws Exception {
		InputStream in = new URL(link).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	@Test
	public void eachUploadShowsALinkToTheSameBytesOrTheConnectionError() throws Exception {
		openPage();
		byte[] image = FileUtils.readFileBytes(shot.getPath());
		ImageHostServer server = new ImageHostServer(80, new File(dir.getParentFile(), "hosted"));
		try {
			// Imgur, POST, ImageShack, TwitPic, Tumblr, Uploads.im
			for (int which = 1; which <= 6; which++) {
				menu(R.id.buttonShare, which);
				if (which == 2) { // POST asks for the server's address
					find(latest(), EditText.class, 0).setText("http://localhost/upload");
					ok();
				}
				// Each upload runs on the uploader's worker; its link shows in a dialog only after
				// that thread ends and idle runs.
				page.uploader.worker.join();
				idle();
				String link = shadowOf(latest()).getMessage().toString();
				// The message is the link itself, and fetching it must return the image's bytes.
				assertArrayEquals(link, image, fetch(link));
			}
		} finally {
			// Runs in finally so the port is freed even when an assert fails.
			server.stop();
		}

		// With the host stopped, the same upload fails and shows an error dialog.
		menu(R.id.buttonShare, 1);
		page.uploader.worker.join();
		idle();
		assertEquals(page.getString(R.string.error), shadowOf(latest()).getTitle());
		assertTrue(shadowOf(latest()).getMessage().toString().contains("err_connection:"));
	}
}
