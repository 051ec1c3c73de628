package com.seldetra.screenshotultimatepro;

import static com.seldetra.screenshotultimatepro.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The screenshot browser: listing, ticking, and the actions on the ticked images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotsBrowserTest {

	File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shots");
	File a;
	File b;
	ScreenshotsFragment browser;

	/** The browser on the screenshot folder, which holds two images, a newer than b. */
	void openBrowser() throws Exception {
		Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
		prefs.setString("sett_ssdir", dir.getPath());
		prefs.setBoolean("mssg_viewscreenshotsfe32fr", true);
		a = image(dir, "a.png", Color.RED, Color.BLUE);
		b = image(dir, "b.png", Color.BLUE, Color.RED);
		// Making b 10 s older than a gives the listing order a, b, which the grid clicks and the
		// share order rely on.
		b.setLastModified(a.lastModified() - 10000);

		viewStart2 activity = Robolectric.buildActivity(viewStart2.class).setup().get();
		browser = (ScreenshotsFragment) activity.getSupportFragmentManager().findFragmentByTag("screenshots");
		// Listing runs on listingThread, so the grid is filled only after the join.
		browser.listingThread.join();
		idle();
	}

	/** Both images listed by the browser and ticked in the grid, a first. */
	void openBrowserAndSelectBoth() throws Exception {
		openBrowser();
		assertEquals(2, browser.gridView.getChildCount());
		// Child 1 of each grid cell is the view that ticks it; a is ticked first.
		for (int i = 0; i < 2; i++)
			((ViewGroup) browser.gridView.getChildAt(i)).getChildAt(1).performClick();
		assertEquals(2, browser.gridAdapter.selectedItems.size());
	}

	/** The selection button's menu and its numbered item. */
	void withSelected(int which) {
		browser.selectButton.performClick();
		shadowOf(latest()).clickOnItem(which);
		idle();
	}

	/** With selected, Edit, and the numbered edit choice. */
	void edit(int which) {
		// Edit is item 3 of the selection menu; it opens a second list in which `which` picks the
		// edit.
		withSelected(3);
		shadowOf(latest()).clickOnItem(which);
		idle();
	}

	/** Confirms the latest dialog and waits for the work it starts. */
	void apply() throws Exception {
		ok();
		browser.workerThread.join();
		idle();
	}

	@Test
	public void selectedImagesAreEditedAsChosenAndReverted() throws Exception {
		openBrowserAndSelectBoth();
		assertTrue(browser.gridAdapter.items.contains(a.getPath()) && browser.gridAdapter.items.contains(b.getPath()));

		// Both 60x40 images become 40x60.
		edit(1); // rotate 90 degrees: the left half goes on top
		pick(0, 2);
		apply();
		check(a, 40, 60, Color.RED, Color.BLUE);
		check(b, 40, 60, Color.BLUE, Color.RED);

		edit(2); // mirror vertically
		find(latest(), CheckBox.class, 1).performClick();
		apply();
		// Mirroring swaps the two colours that check compares.
		check(a, 40, 60, Color.BLUE, Color.RED);

		edit(4); // switch red and green
		pick(0, 1);
		apply();
		check(a, 40, 60, Color.BLUE, Color.GREEN);
		check(b, 40, 60, Color.GREEN, Color.BLUE);

		edit(3); // effects: invert
		find(latest(), CheckBox.class, 6).performClick();
		apply();
		check(a, 40, 60, Color.YELLOW, Color.MAGENTA);
		// Invert gives each image the opposite colours: red to cyan is not checked, but blue
		// becomes yellow and green becomes magenta.
		check(b, 40, 60, Color.MAGENTA, Color.YELLOW);

		edit(0); // add information: a custom text at the top left
		pick(0, 3);
		find(latest(), EditText.class, 0).setText("Hi");
		apply();
		assertNotEquals(Color.YELLOW, decode(a).getPixel(6, 6));
		check(a, 40, 60, Color.YELLOW, Color.MAGENTA);

		// overlay a black 10x10 image, fully opaque, at the bottom right
		Bitmap black = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		black.eraseColor(Color.BLACK);
		File overlay = new File(dir.getParentFile(), "overlay.png");
		FileOutputStream out = new FileOutputStream(overlay);
		black.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		edit(5);
		find(latest(), EditText.class, 0).setText(overlay.getPath());
		find(latest(), SeekBar.class, 0).setProgress(255);
		apply();
		// A 10x10 overlay at the bottom right of 40x60 covers x 30..39 and y 50..59; (29,59) just
		// left of it stays yellow.
		assertEquals(Color.BLACK, decode(b).getPixel(30, 50));
		assertEquals(Color.BLACK, decode(b).getPixel(39, 59));
		assertEquals(Color.YELLOW, decode(b).getPixel(29, 59));

		// Revert brings both images back to their original 60x40.
		withSelected(5); // revert to original
		apply();
		check(a, 60, 40, Color.BLUE, Color.RED);
		check(b, 60, 40, Color.RED, Color.BLUE);

		// an image that cannot be read any more is reported and left as it was
		out = new FileOutputStream(a);
		out.write("no image".getBytes());
		out.close();
		edit(1);
		apply();
		// Only the message's first line is compared.
		assertEquals(browser.getString(R.string.error) + ":", shadowOf(latest()).getMessage().toString().split("\n")[0]);
		assertEquals("no image", new String(FileUtils.readFileBytes(a.getPath())));
	}

	@Test
	public void selectAllTakesEveryListedImageWhateverTheCaseOfItsExtension() throws Exception {
		// An upper-case .PNG is listed too, which makes three items.
		File upper = image(dir, "B4.PNG", Color.RED, Color.RED);
		openBrowser();
		assertEquals(3, browser.gridAdapter.items.size());

		// Menu item 1001 is select all; it finishes on workerThread.
		shadowOf(browser.getActivity()).clickMenuItem(1001);
		browser.workerThread.join();
		idle();
		assertEquals(3, browser.gridAdapter.selectedItems.size());
		assertTrue(browser.gridAdapter.selectedItems.contains(upper.getPath()));
	}

	@Test
	public void informationOnOneTickedImageDescribesItWithA24HourTime() throws Exception {
		openBrowser();
		Calendar afternoon = Calendar.getInstance();
		afternoon.set(2026, Calendar.MARCH, 1, 13, 5, 0);
		// An afternoon hour, so the information must show 13:05:00 and not 01:05:00.
		b.setLastModified(afternoon.getTimeInMillis());
		((ViewGroup) browser.gridView.getChildAt(1)).getChildAt(1).performClick(); // b alone
		// Item 7 of the selection menu is information.
		withSelected(7);
		String info = shadowOf(latest()).getMessage().toString();
		assertTrue(info, info.contains(": b.png\n") && info.contains("2026-03-01 13:05:00"));
	}

	@Test
	public void gridSizeSavedWithTheBarUnmovedKeepsTheColumnWidth() throws Exception {
		openBrowser();
		int width = browser.gridColumnWidthDp;
		// Item 1003 opens the grid size dialog; confirming it relists on listingThread, and the
		// width must stay unchanged.
		shadowOf(browser.getActivity()).clickMenuItem(1003);
		ok();
		browser.listingThread.join();
		assertEquals(width, browser.gridColumnWidthDp);
	}

	@Test
	public void editsKeepNoBackupWhileBackupsAreSwitchedOff() throws Exception {
		// Set before the browser opens, so the edits below see it.
		new Prefs(RuntimeEnvironment.getApplication()).setBoolean("sett_createbakfiles", false);
		openBrowserAndSelectBoth();

		edit(1); // rotate 90 degrees
		pick(0, 2);
		apply();
		check(a, 40, 60, Color.RED, Color.BLUE);
		assertFalse(new File(a + ".bak").exists() || new File(b + ".bak").exists());
	}

	@Test
	public void selectedImagesAreCroppedCombinedSharedZippedAndDeleted() throws Exception {
		openBrowserAndSelectBoth();
		FragmentActivity activity = browser.getActivity();

		edit(7); // crop: the rectangle dragged on the first image is cut from both
		// A dialog comes before the crop screen and must be confirmed first.
		ok();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Activity crop = cropOnScreen(request.intent);
		Intent result = shadowOf(crop).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The rectangle dragged on a: from (6,3), 50 wide and 35 high.
		assertEquals(6, result.getIntExtra("crop_x", -1));
		assertEquals(3, result.getIntExtra("crop_y", -1));
		assertEquals(50, result.getIntExtra("crop_width", -1));
		assertEquals(35, result.getIntExtra("crop_height", -1));
		// The crop screen was driven on its own, so its result is handed back to the browser here,
		// which then crops both images on workerThread.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
		browser.workerThread.join();
		idle();
		check(a, 50, 35, Color.BLUE, Color.RED);
		assertEquals(Color.RED, decode(a).getPixel(23, 0));
		assertEquals(Color.BLUE, decode(a).getPixel(24, 0));
		check(b, 50, 35, Color.RED, Color.BLUE);

		edit(6); // combine vertically, in the order selected
		pick(0, 1);
		apply();
		String saved = shownMessage(activity.getString(R.string.saved));
		// The saved file's path is taken from where the folder path starts in the message.
		File combined = new File(saved.substring(saved.indexOf(dir.getPath())));
		// Two 50x35 images stacked make 50x70: a gives the red top-left pixel and b gives the red
		// bottom-right one.
		check(combined, 50, 70, Color.BLUE, Color.BLUE);
		assertEquals(Color.RED, decode(combined).getPixel(0, 0));
		assertEquals(Color.RED, decode(combined).getPixel(49, 69));
		browser.listingThread.join();
		idle();
		// The combined image is saved in the screenshot folder and listed, which makes three
		// items.
		assertEquals(3, browser.gridAdapter.items.size());

		withSelected(0); // share both
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Several images go out as ACTION_SEND_MULTIPLE, with the streams in selection order.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(a), streams.get(0));
		assertEquals(Uri.fromFile(b), streams.get(1));

		File zips = new File(dir.getParentFile(), "zips");
		zips.mkdirs();
		// The ZIP goes to the folder in this pref, under the name screenshotultimate.zip.
		new Prefs(activity).setString("temp_multizip_folder1we", zips.getPath());
		withSelected(2); // save ZIP
		apply();
		ZipFile zip = new ZipFile(new File(zips, "screenshotultimate.zip"));
		assertEquals(2, zip.size());
		// Each entry's uncompressed size equals the length of its file.
		assertEquals(a.length(), zip.getEntry("a.png").getSize());
		assertEquals(b.length(), zip.getEntry("b.png").getSize());

		// Only the ticked images and their backups go; the combined image was not ticked, so it
		// stays.
		withSelected(8); // delete
		apply();
		assertFalse(a.exists() || b.exists() || new File(a + ".bak").exists() || new File(b + ".bak").exists());
		assertTrue(combined.exists());
	}
}
