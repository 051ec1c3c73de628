package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

import net.prinebex.AndroSS.AndroSSService;

/**
 * Capture method 4: reads the framebuffer device through the AndroSS native library. getFBInfo
 * gives "width height bitsPerPixel stride" followed by the four channel offsets and the four
 * channel sizes (red, green, blue, alpha); getFBPixels gives the ARGB pixels.
 */
public final class CaptureStrategy4 {

    public final void capture(Context context, boolean useRoot, String imageType, String outputImagePath, String outputImageName) throws Exception, Error {
    	String device = "auto";
    	try { device = new Prefs(context).getString("sett_framebuffer_default", "auto"); } catch (Exception e) {}
    	if (device != null && device.equals("disable")) {
    		throw new Exception(context.getString(R.string.framebuffer_access_disabled_in_settings));
    	}
    	if (device == null || device.equals("") || device.equals("auto")) {
    		device = "/dev/graphics/fb0";
    	}

    	String binaryPath = context.getFilesDir().getAbsolutePath() + File.separator + "libandross";
    	if (!new File(binaryPath).isFile()) {
    		RawResourceCopier.copyRawResourceToFile(context, R.raw.libandross, binaryPath);
    		ArrayList<String> chmodPaths = new ArrayList<String>();
    		chmodPaths.add(binaryPath);
    		RootHelper.applyChmod(context, chmodPaths, "770");
    	}
    	AndroSSService.loadLibrary(binaryPath);

    	String info = AndroSSService.getFBInfo(0, device);
    	if (info == null) {
    		throw new Exception(context.getString(R.string.could_not_find_framebuffer_device));
    	}
    	String[] parts = info.trim().split("\\s+");
    	if (parts.length < 12) {
    		throw new Exception(context.getString(R.string.could_not_find_framebuffer_device));
    	}
    	int width = Integer.parseInt(parts[0]);
    	int height = Integer.parseInt(parts[1]);
    	int bitsPerPixel = Integer.parseInt(parts[2]);
    	int stride = Integer.parseInt(parts[3]);
    	int[] offsets = new int[4];
    	int[] sizes = new int[4];
    	for (int i = 0; i < 4; i++) {
    		offsets[i] = Integer.parseInt(parts[4 + i]);
    		sizes[i] = Integer.parseInt(parts[8 + i]);
    	}

    	int[] pixels = AndroSSService.getFBPixels(0, device, width, height, bitsPerPixel, stride, offsets, sizes);
    	if (pixels == null || pixels.length < width * height) {
    		throw new Exception(context.getString(R.string.the_screenshot_was_not_created));
    	}

    	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    	ImageUtil.saveBitmap(context, bitmap, imageType, outputImagePath, outputImageName);
    	try { bitmap.recycle(); } catch (Exception e) {}
    }
}
