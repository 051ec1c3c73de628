package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.seldetra.screenshotultimatepro.crop.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do on the screens: run the main looper, find views, touch, read the shown alerts. */
final class Screens {

	static void idle() {
		// Runs every main-looper task that is due, including any posted while running.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the latest alert's positive button. */
	static void ok() {
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The message of the last alert shown that starts with the prefix. */
	static String shownMessage(String prefix) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest, so the latest match wins. Only AlertDialogs count; null if
		// none matches.
		for (int i = shown.size() - 1; i >= 0; i--) {
			CharSequence message = shown.get(i) instanceof AlertDialog ? shadowOf((AlertDialog) shown.get(i)).getMessage() : null;
			if (message != null && message.toString().startsWith(prefix)) return message.toString();
		}
		return null;
	}

	/** The views of a class under root, in layout order. */
	static <T> ArrayList<T> find(View root, Class<T> cls, ArrayList<T> found) {
		// Depth first, root before its children, so indexes follow layout order.
		if (cls.isInstance(root)) found.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), cls, found);
		return found;
	}

	static <T> T find(Dialog d, Class<T> cls, int index) {
		// The index counts across the whole decor view. Too few matches throws
		// IndexOutOfBoundsException.
		return find(d.getWindow().getDecorView(), cls, new ArrayList<T>()).get(index);
	}

	/** Chooses an item of the latest dialog's spinner. */
	static void pick(int spinner, int item) {
		find(latest(), Spinner.class, spinner).setSelection(item);
		idle();
	}

	static void touch(View view, int action, float x, float y) {
		// Down and event times are 0 and meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A 60x40 PNG, one colour on the left half and another on the right. */
	static File image(File dir, String name, int left, int right) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 60; x++)
			for (int y = 0; y < 40; y++)
				bmp.setPixel(x, y, x < 30 ? left : right);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless (the quality is ignored), so pixel checks can be exact.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static Bitmap decode(File f) {
		return BitmapFactory.decodeFile(f.getPath());
	}

	/** An image's size, its top right pixel and its bottom left one. */
	static void check(File f, int w, int h, int topRight, int bottomLeft) {
		Bitmap bmp = decode(f);
		assertEquals(w, bmp.getWidth());
		assertEquals(h, bmp.getHeight());
		assertEquals(topRight, bmp.getPixel(w - 1, 0));
		assertEquals(bottomLeft, bmp.getPixel(0, h - 1));
	}

	/** Drags on the crop screen's view from one image pixel to another of a w x h image. */
	static void drag(View cropView, int w, int h, float fromX, float fromY, float toX, float toY) {
		// The image is fitted and centred. For example, a 300x300 view with a 60x40 image gives
		// scale 5, left 0, top 50.
		float scale = Math.min(cropView.getWidth() / (float) w, cropView.getHeight() / (float) h);
		float left = (cropView.getWidth() - w * scale) / 2;
		float top = (cropView.getHeight() - h * scale) / 2;
		touch(cropView, MotionEvent.ACTION_DOWN, left + fromX * scale, top + fromY * scale);
		touch(cropView, MotionEvent.ACTION_MOVE, left + toX * scale, top + toY * scale);
		touch(cropView, MotionEvent.ACTION_UP, left + toX * scale, top + toY * scale);
	}

	/**
	 * Opens the crop screen that was asked for on a 60x40 image, drags the top left corner to 10,5,
	 * then the rectangle 4 left and 2 up, and saves: the rectangle is 6,3 to 56,38.
	 */
	static Activity cropOnScreen(Intent request) {
		Activity crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
		idle();
		ViewGroup layout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		View cropView = layout.getChildAt(0);
		// Moves the top left corner, so the rectangle becomes 10,5 to 60,40.
		drag(cropView, 60, 40, 0, 0, 10, 5);
		// Drags from inside the rectangle, moving it 4 left and 2 up to 6,3 to 56,38.
		drag(cropView, 60, 40, 30, 20, 26, 18);
		// The second button in layout order saves.
		find(layout, Button.class, new ArrayList<Button>()).get(1).performClick();
		return crop;
	}
}
