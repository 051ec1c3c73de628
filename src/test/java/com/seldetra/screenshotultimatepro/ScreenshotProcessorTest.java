package com.seldetra.screenshotultimatepro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotProcessorTest {

	@Test
	public void adjustmentsSwapColoursRotateAndCropTheSavedScreenshot() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Red on columns 0 to 29, blue on 30 to 59.
		File file = Screens.image(ctx.getFilesDir(), "shot.png", Color.RED, Color.BLUE);
		Prefs prefs = new Prefs(ctx);
		prefs.setString("sett_screenshot_switchcolors", "b-r");
		prefs.setInt("sett_screenshot_rotate", 90);

		// Overwrites the file in place, so the next decode reads the processed image.
		ScreenshotProcessor.saveProcessedScreenshot(ctx, prefs, file.getAbsolutePath(), "screenshotadjustments");

		Bitmap out = BitmapFactory.decodeFile(file.getAbsolutePath());
		// A 90 degree rotation turns 60x40 into 40x60.
		assertEquals(40, out.getWidth());
		assertEquals(60, out.getHeight());
		// the red left half turned blue and, rotated clockwise, lies on top
		assertEquals(Color.BLUE, out.getPixel(0, 0));
		// The blue right half turned red and now lies at the bottom.
		assertEquals(Color.RED, out.getPixel(39, 59));

		// Empty and 0 turn the swap and rotation off, so only the crop applies.
		prefs.setString("sett_screenshot_switchcolors", "");
		prefs.setInt("sett_screenshot_rotate", 0);
		prefs.setBoolean("sett_screenshot_crop_enable", true);
		// Crops the 40x60 file: rows 50 to 52 lie in its red bottom half.
		prefs.setInt("sett_screenshot_crop_x", 0);
		prefs.setInt("sett_screenshot_crop_y", 50);
		prefs.setInt("sett_screenshot_crop_width", 2);
		prefs.setInt("sett_screenshot_crop_height", 3);
		ScreenshotProcessor.saveProcessedScreenshot(ctx, prefs, file.getAbsolutePath(), "screenshotadjustments");

		out = BitmapFactory.decodeFile(file.getAbsolutePath());
		assertEquals(2, out.getWidth());
		assertEquals(3, out.getHeight());
		// Pixel 0,2 is row 52 of the file before cropping.
		assertEquals(Color.RED, out.getPixel(0, 2));
	}
}
