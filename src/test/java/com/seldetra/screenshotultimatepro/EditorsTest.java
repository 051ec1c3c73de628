package com.seldetra.screenshotultimatepro;

import static com.seldetra.screenshotultimatepro.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

	/**
	 * Every call overwrites the same edit.png in the app's files folder.
	 */
	static File blackImage(int w, int h) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLACK);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "edit.png");
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static <T extends Activity> T open(Class<T> editor, File image) {
		// The editor loads the image from _img_loc and saves back to the same path, which is why
		// the tests decode that file.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor).putExtra("_img_loc", image.getPath());
		T activity = Robolectric.buildActivity(editor, intent).setup().get();
		idle();
		return activity;
	}

	static View picker(View root) {
		// Matched by simple class name.
		if (root.getClass().getSimpleName().equals("PickerView")) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = picker(((ViewGroup) root).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	/** Menu item 1 opens the colour picker; green is picked (a third along the hue bar, full saturation and value) and confirmed. */
	static void pickGreen(Activity editor) {
		shadowOf(editor).clickMenuItem(1);
		idle();
		AlertDialog dialog = latest();
		View picker = picker(dialog.getWindow().getDecorView());
		int size = picker.getWidth();
		touch(picker, MotionEvent.ACTION_DOWN, size / 3f, size + 1);
		touch(picker, MotionEvent.ACTION_DOWN, size, 0);
		ok();
	}

	@Test
	public void drawPaintsAStrokeInThePickedColour() throws Exception {
		File image = blackImage(60, 40);
		viewEditDraw draw = open(viewEditDraw.class, image);
		pickGreen(draw);

		// a stroke from 10,10 to 40,10 in image pixels; the image is centred in the view
		float left = draw.centerX - 30;
		float top = draw.centerY - 20;
		touch(draw.canvasView, MotionEvent.ACTION_DOWN, left + 10, top + 10);
		touch(draw.canvasView, MotionEvent.ACTION_MOVE, left + 40, top + 10);
		touch(draw.canvasView, MotionEvent.ACTION_UP, left + 40, top + 10);
		shadowOf(draw).clickMenuItem(8); // save
		// join waits for the write to finish; idle then runs the tasks it left for the main thread
		// before the result is read.
		draw.saveThread.join();
		idle();

		Bitmap out = decode(image);
		// Row 10 crosses the stroke at x 25; row 30 stays untouched.
		assertEquals(Color.GREEN, out.getPixel(25, 10));
		assertEquals(Color.BLACK, out.getPixel(25, 30));
		assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
	}

	@Test
	public void addTextKeepsItsSizeAcrossReopensAndItsCentreAtANewSize() throws Exception {
		Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
		prefs.setInt("fastedit_drawtext_sett_size", 31); // 30 chosen, and one more while blurred
		prefs.setBoolean("fastedit_drawtext_sett_isblur", true);
		File image = blackImage(200, 100);
		shadowOf(open(viewEditText.class, image)).clickMenuItem(11); // close, keeping the settings
		assertEquals(31, prefs.getInt("fastedit_drawtext_sett_size", 0));

		viewEditText text = open(viewEditText.class, image);
		touch(text.canvasView, MotionEvent.ACTION_DOWN, text.centerX, text.centerY);
		// The text's vertical centre, taken from its baseline offset and height.
		int centre = text.textOffsetY - text.textHeight / 2;
		shadowOf(text).clickMenuItem(2); // size
		SeekBar bar = find(latest(), SeekBar.class, 0);
		bar.setProgress(89);
		// setProgress does not end a drag, so the stop is sent by hand, as a release would send
		// it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// The delta of 1 allows for rounding when the height is halved.
		assertEquals(centre, text.textOffsetY - text.textHeight / 2, 1);
	}

	@Test
	public void addTextWritesTheTextInThePickedColour() throws Exception {
		File image = blackImage(200, 100);
		new Prefs(RuntimeEnvironment.getApplication()).setInt("fastedit_drawtext_sett_size", 40);
		viewEditText text = open(viewEditText.class, image);
		pickGreen(text);

		// the text is centred on the touch, here the middle of the image
		touch(text.canvasView, MotionEvent.ACTION_DOWN, text.centerX, text.centerY);
		touch(text.canvasView, MotionEvent.ACTION_UP, text.centerX, text.centerY);
		shadowOf(text).clickMenuItem(10); // save
		text.saveThread.join();
		idle();

		Bitmap out = decode(image);
		int green = 0;
		// All 20,000 pixels of the 200x100 image are counted; more than 20 must be exactly green.
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 100; y++)
				if (out.getPixel(x, y) == Color.GREEN) green++;
		assertTrue(green > 20);
		assertEquals(Color.BLACK, out.getPixel(0, 0));
		assertEquals(Color.BLACK, out.getPixel(199, 99));
		assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
	}

	@Test
	public void editorsThatCannotWriteTheImageFinishAsCancelled() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shots");
		File image = image(dir, "shot.png", Color.RED, Color.BLUE);
		viewEditDraw draw = open(viewEditDraw.class, image);
		// Both editors are open, with the image loaded, before the file goes.
		viewEditText text = open(viewEditText.class, image);
		// the folder goes away while both editors are open
		image.delete();
		// With the folder gone, a plain write to the same path fails.
		dir.delete();

		shadowOf(draw).clickMenuItem(8); // save
		draw.saveThread.join();
		shadowOf(text).clickMenuItem(10); // save
		text.saveThread.join();
		idle();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(draw).getResultCode());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
	}
}
