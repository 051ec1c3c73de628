package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotProcessorTest {

	/** A 4x2 image, red on the left half and blue on the right, saved as PNG. */
	static File writeTestImage(Context ctx, String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 2; y++)
				bmp.setPixel(x, y, x < 2 ? Color.RED : Color.BLUE);
		File file = new File(ctx.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void adjustmentsSwapColoursRotateAndCropTheSavedScreenshot() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File file = writeTestImage(ctx, "shot.png");
		Prefs prefs = new Prefs(ctx);
		prefs.setString("sett_screenshot_switchcolors", "b-r");
		prefs.setInt("sett_screenshot_rotate", 90);

		ScreenshotProcessor.saveProcessedScreenshot(ctx, prefs, file.getAbsolutePath(), "screenshotadjustments");

		Bitmap out = BitmapFactory.decodeFile(file.getAbsolutePath());
		assertEquals(2, out.getWidth());
		assertEquals(4, out.getHeight());
		// the red left half turned blue and, rotated clockwise, lies on top
		assertEquals(Color.BLUE, out.getPixel(0, 0));
		assertEquals(Color.RED, out.getPixel(1, 3));

		prefs.setString("sett_screenshot_switchcolors", "");
		prefs.setInt("sett_screenshot_rotate", 0);
		prefs.setBoolean("sett_screenshot_crop_enable", true);
		prefs.setInt("sett_screenshot_crop_x", 0);
		prefs.setInt("sett_screenshot_crop_y", 1);
		prefs.setInt("sett_screenshot_crop_width", 2);
		prefs.setInt("sett_screenshot_crop_height", 3);
		ScreenshotProcessor.saveProcessedScreenshot(ctx, prefs, file.getAbsolutePath(), "screenshotadjustments");

		out = BitmapFactory.decodeFile(file.getAbsolutePath());
		assertEquals(2, out.getWidth());
		assertEquals(3, out.getHeight());
		assertEquals(Color.RED, out.getPixel(0, 2));
	}
}
