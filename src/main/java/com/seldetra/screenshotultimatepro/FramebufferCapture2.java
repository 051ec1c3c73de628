/*
 * Captures the screen into an image file by reading raw framebuffer pixels with root help,
 * converting them to an ARGB bitmap and passing it to ImageUtil.saveBitmap. captureScreen stores
 * the context, su flag, temp directory and file name in fields and sets width and height, and the
 * readers then use these, so it must run before them. It first tries streaming from an fbread
 * binary, whose output starts with a little-endian version word and a header. If that yields
 * nothing, it falls back to copying a framebuffer device into a temporary .bak file with cat. Both
 * paths produce a RawImage whose shifts and lengths drive toBitmap's per-pixel conversion.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeoutException;

public final class FramebufferCapture2 
{
	static String logTag = "BOTH2";
	
    String tempDir = "";
    String fileName = "";
	Context context = null;
	boolean useSu = false;
	/**
	 * Screen size from captureScreen, swapped for a rotated display; readViaCatBackup uses it both
	 * as the retry threshold and as the image size.
	 */
	int width = 0;
	int height = 0;
	
		
	@SuppressLint("NewApi")
	public final String captureScreen(Context context, boolean useSu, String imageType, String tempDir, String fileName) throws Exception, Error 
	{
		this.context = context;
		this.tempDir = tempDir;
		this.fileName = fileName;
		this.useSu = useSu;
		
		boolean disable_memintc = false;
		// The default is true, so this capture path throws unless the setting has been turned off;
		// a failing Prefs read leaves false and lets it run.
		try { disable_memintc = new Prefs(this.context).getBoolean("sett_captmeth_disablememint", true); } catch (Exception e) {}
		
		if (disable_memintc)
		{ throw new Exception(context.getString(R.string.memory_intensive_capture_methods_disabled_in_settings)); }
		
		int[] screenSize = ScreenshotUtils.getScreenSize(this.context);
		width = screenSize[0];
		height = screenSize[1];
				
		try
		{
			// For rotations of 90 or 270 degrees, width and height trade places, so 1080x1920
			// becomes 1920x1080; any failure here keeps the unswapped size.
			if (Build.VERSION.SDK_INT >= 8)
        	{
				Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				int rotation_s = display.getRotation();
							
				if (rotation_s == Surface.ROTATION_270 || rotation_s == Surface.ROTATION_90)
				{ int tmp = width; width = height; height = tmp; }
        	}
		} catch (Exception e) { }
		
		RawImage rawImage = null;
		
		// Exceptions from fbread, such as a missing binary or refused root, are dropped so the cat
		// fallback still runs. Errors thrown by readViaCatBackup reach the caller, and a plain
		// null from both readers ends in unknown_error.
		try { rawImage = readViaFbread(); } catch (Exception e) {}
		if (rawImage == null) { rawImage = readViaCatBackup(); }
		if (rawImage == null) { throw new Exception(context.getString(R.string.unknown_error)); }

		Bitmap bitmap = toBitmap(rawImage);
		// Drops the raw byte array once the bitmap holds the pixels, so that buffer can be
		// collected before the save.
		try { rawImage.pixels = null; } catch (Exception e) {}
				
		// save the bitmap
		String status = ImageUtil.saveBitmap(this.context, bitmap, imageType, this.tempDir, this.fileName);
		// The bitmap is recycled after saving because it is not returned; only the status string
		// from saveBitmap leaves this method.
		try { bitmap.recycle(); } catch (Exception e) {}

		return status;
	}
	
	
	/**
	 * An explicit path from the preference wins outright, and "disable" throws. Otherwise,
	 * including "auto", empty or a failed read, the first existing node among fb0, fb1 and fb2 is
	 * returned, or null when none exists.
	 */
	private String findFramebufferDevice() throws Exception
	{
		String device = "";
		try { device = new Prefs(context).getString("sett_framebuffer_default", "auto"); if(device != null && !device.equals("") && !device.equals("auto") && !device.equals("disable")) { return device; } } catch (Exception e) {}
		
		if (device != null && device.equals("disable"))
		{ throw new Exception(context.getString(R.string.framebuffer_access_disabled_in_settings)); }
		
		try
		{
			// Each /dev/graphics path is checked before the /dev path with the same number, so
			// /dev/graphics/fb0 wins over /dev/fb0.
			if (new File("/dev/graphics/fb0").exists()) { return "/dev/graphics/fb0"; }
			if (new File("/dev/fb0").exists()) { return "/dev/fb0"; }
			if (new File("/dev/graphics/fb1").exists()) { return "/dev/graphics/fb1"; }
			if (new File("/dev/fb1").exists()) { return "/dev/fb1"; }
			if (new File("/dev/graphics/fb2").exists()) { return "/dev/graphics/fb2"; }
			if (new File("/dev/fb2").exists()) { return "/dev/fb2"; }
		} catch (Exception e) {}
		
		return null;
	}
	
	
	/**
	 * Each pixel is assembled little-endian from 2 or 4 bytes, and each channel is taken out with
	 * its shift and mask and scaled to 8 bits. The result is written as one big-endian int in R,
	 * G, B, A byte order into a width*height*4 buffer, which is copied into the bitmap. Any other
	 * depth throws UnsupportedOperationException.
	 */
	private static Bitmap toBitmap(RawImage rawImage) throws Exception
	{
		Bitmap bmp = Bitmap.createBitmap(rawImage.width, rawImage.height, Bitmap.Config.ARGB_8888);
		// For 1080x1920 this is 8,294,400 bytes, held at the same time as the raw pixel array.
		ByteBuffer bf = ByteBuffer.wrap(new byte[rawImage.width*rawImage.height*4]);
		bf.rewind();
		int pos = 0;
		// Bytes per pixel: 2 for 16-bit and 4 for 32-bit input; pos advances by this after each
		// pixel.
		int step = rawImage.bitsPerPixel >> 3;
		for (int y = 0; y < rawImage.height; y++) {
			for (int x = 0; x < rawImage.width; x++) {
				int c;
				if (rawImage.bitsPerPixel == 16) {
					// Low byte first: bytes 0x1F then 0xF8 give c = 0xF81F.
					c = (rawImage.pixels[pos] & 0xFF) | ((rawImage.pixels[pos + 1] << 8) & 0xFF00);
				} else if (rawImage.bitsPerPixel == 32) {
					c = (rawImage.pixels[pos] & 0xFF) | ((rawImage.pixels[pos + 1] & 0xFF) << 8) | ((rawImage.pixels[pos + 2] & 0xFF) << 16) | ((rawImage.pixels[pos + 3] & 0xFF) << 24);
				} else {
					throw new UnsupportedOperationException("RawImage.getARGB(int) only works in 16 and 32 bit mode.");
				}
				int r = (c >>> rawImage.redShift) & rawImage.redMask;
				int g = (c >>> rawImage.greenShift) & rawImage.greenMask;
				int b = (c >>> rawImage.blueShift) & rawImage.blueMask;
				int a;
				// Without an alpha channel, every pixel is fully opaque.
				if (rawImage.alphaLength == 0) {
					a = 255;
				} else {
					a = ((c >>> rawImage.alphaShift) & rawImage.alphaMask) << (8 - rawImage.alphaLength);
				}
				// Widens each channel to 8 bits by shifting left: a 5-bit red of 31 becomes 248,
				// and a 6-bit green of 63 becomes 252.
				r <<= 8 - rawImage.redLength;
				g <<= 8 - rawImage.greenLength;
				b <<= 8 - rawImage.blueLength;
				pos += step;
	            bf.putInt((r << 24) | (g << 16) | (b << 8) | a);
			}
		}
		bf.rewind();
		// The rewind above is needed because putInt left the position at the end, and
		// copyPixelsFromBuffer reads from the current position.
		bmp.copyPixelsFromBuffer(bf);
		
		try { bf.clear(); } catch (Exception e) {}
		try { rawImage.pixels = null; } catch (Exception e) {}
		return bmp;
	}
	
	
	/**
	 * Runs fbread in a sh process, optionally switched to su and checked with id, and parses its
	 * stdout: a 4-byte little-endian version, a header whose size depends on the version, then
	 * dataSize bytes of pixels. It returns null, after closing the streams and destroying the
	 * process, on a short version read, a header read at end of stream, an unknown version or an
	 * IOException. A missing binary, a failed launch or missing root throws instead.
	 */
	private RawImage readViaFbread() throws Exception 
	{ 
		if (!com.stericson.RootTools.RootTools.findBinary("fbread")) { throw new Exception(context.getString(R.string.binary_not_found) +" (3)."); }
		
		RawImage tmp = new RawImage();
		Process shell = null;
		// With useSu, "su" and then "id" are written, and the reply must contain "root"; the 50 ms
		// sleeps give each command time before the reply is read. Exceptions are rethrown only
		// once the process exists, so a failed exec falls through to the null check below with its
		// generic message.
		try { shell = Runtime.getRuntime().exec("sh"); if(this.useSu) { DataOutputStream commandInput=new DataOutputStream(shell.getOutputStream()); commandInput.writeBytes("su\n"); commandInput.flush(); Thread.sleep(50); commandInput.writeBytes("id\n"); commandInput.flush(); Thread.sleep(50); InputStream tmpInputStream=shell.getInputStream(); if(!readStream(tmpInputStream).trim().contains("root")) { try { tmpInputStream.close(); } catch (Exception e) { } try { commandInput.flush(); } catch (Exception e) { } try { commandInput.close(); } catch (Exception e) { } throw new Exception(context.getString(R.string.no_root_received_found)); } } } catch(Exception e) { if (shell != null) { throw e; } }
		if (shell == null) { throw new Exception(context.getString(R.string.error_executing_command)); }
		
		DataOutputStream commandInput=new DataOutputStream(shell.getOutputStream());
		InputStream process_out = shell.getInputStream();
		
		try {
    		commandInput.writeBytes("fbread"+ "\n");
    		// Closing sends the command and lets the shell end after it, so the reads below end too.
    		commandInput.close();
    		Thread.sleep(100);
		} catch(Exception e) {
			try { process_out.close(); } catch (Exception ex) { }
			try { commandInput.flush(); } catch (Exception ex) { }
			try { commandInput.close(); } catch (Exception ex) { }
			try { shell.destroy(); } catch (Exception ex) { }
			
			Log.e(logTag, String.format(context.getString(R.string.error) +": %s", e.getMessage()));
			return null;
		}
		
		try 
		{ 
		byte[] buffer = new byte[4]; 
		// A single read may return fewer than 4 bytes; that case is handled as a failure, not read
		// again.
		int checkRead = process_out.read(buffer); 
		if (checkRead < 4) { Log.e(logTag, "Error reading version number."); try { process_out.close(); } catch (Exception e) { } try { commandInput.flush(); } catch (Exception e) { } try { commandInput.close(); } catch (Exception e) { } try { shell.destroy(); return null; } catch (Exception e) { return null; } } 
		ByteBuffer bufVersion = ByteBuffer.wrap(buffer); 
		bufVersion.order(ByteOrder.LITTLE_ENDIAN); 
		int version = bufVersion.getInt(); 
		 
		// Read the header data 
		byte[] hdrBuffer; 
		switch (version) 
		{ 
		// Version 1 carries twelve 4-byte fields (48 bytes) with the full layout, and version 16
		// carries three (12 bytes) for fixed RGB 565. Any other version reads an empty header and
		// is rejected below.
		case 1: hdrBuffer = new byte[12 * 4]; break; 
		case 16: hdrBuffer = new byte[3 * 4]; break; 
		default: hdrBuffer = new byte[0]; break; 
		} 
		// Only a -1 from read is checked here; the header ints are then taken from the buffer as
		// it was filled.
		if (process_out.read(hdrBuffer) < 0) { Log.e(logTag, "Error reading header information."); try { process_out.close(); } catch (Exception e) { } try { commandInput.flush(); } catch (Exception e) { } try { commandInput.close(); } catch (Exception e) { } try { shell.destroy(); return null; } catch (Exception e) { return null; } } 
		bufVersion = ByteBuffer.wrap(hdrBuffer); 
		bufVersion.order(ByteOrder.LITTLE_ENDIAN); 
		 
		boolean isKnownFormat = false; 
		tmp.type = version; 
		if (tmp.type == 16) { // RGB 565 
			isKnownFormat = true; 
			tmp.bitsPerPixel = 16; 
			tmp.dataSize = bufVersion.getInt(); 
			tmp.width = bufVersion.getInt(); 
			tmp.height = bufVersion.getInt(); 
			tmp.redShift = 11; 
			tmp.redLength = 5; 
			tmp.greenShift = 5; 
			tmp.greenLength = 6; 
			tmp.blueShift = 0; 
			tmp.blueLength = 5; 
			tmp.alphaShift = 0; 
			tmp.alphaLength = 0; 
		} else if (tmp.type == 1) { 
			isKnownFormat = true; 
			// Field order in a version 1 header is bpp, size, width, height, then shift and length
			// pairs for red, blue, green and alpha, with blue before green.
			tmp.bitsPerPixel = bufVersion.getInt(); 
			tmp.dataSize = bufVersion.getInt(); 
			tmp.width = bufVersion.getInt(); 
			tmp.height = bufVersion.getInt(); 
			tmp.redShift = bufVersion.getInt(); 
			tmp.redLength = bufVersion.getInt(); 
			tmp.blueShift = bufVersion.getInt(); 
			tmp.blueLength = bufVersion.getInt(); 
			tmp.greenShift = bufVersion.getInt(); 
			tmp.greenLength = bufVersion.getInt(); 
			tmp.alphaShift = bufVersion.getInt(); 
			tmp.alphaLength = bufVersion.getInt(); 
		} 
		if (!isKnownFormat) { Log.e(logTag, String.format("Unsupported image format: %d", version)); try { process_out.close(); } catch (Exception e) { } try { commandInput.flush(); } catch (Exception e) { } try { commandInput.close(); } catch (Exception e) { } try { shell.destroy(); return null; } catch (Exception e) { return null; } } 

		// Allocates the announced size and reads until it is filled or the stream ends. Once
		// dataSize - nRead reaches 0, read returns 0 and the loop ends.
		byte[] buf = new byte[tmp.dataSize]; 
		int nRead = 0; 
		while (true) { 
			int r = process_out.read(buf, nRead, tmp.dataSize - nRead); 
			if (r <= 0) { 
				break; 
			} 
			nRead += r; 
			if (nRead > tmp.dataSize) { 
				break; 
			} 
		} 
		tmp.pixels = buf; 

		// Runs after every shift and length is set; toBitmap reads the mask fields afterwards.
		tmp.computeMasks(); 
		} catch (IOException e) { try { process_out.close(); } catch (Exception ex) { } try { commandInput.flush(); } catch (Exception ex) { } try { commandInput.close(); } catch (Exception ex) { } try { shell.destroy(); } catch (Exception ex) { } Log.e(logTag, "Error reading data.");  return null; }
		
		// On success the process is torn down the same way as on the failure paths.
		try { process_out.close(); } catch (Exception ex) { }
		try { commandInput.flush(); } catch (Exception ex) { }
		try { commandInput.close(); } catch (Exception ex) { }
		try { shell.destroy(); } catch (Exception ex) { }
		
		return tmp;
	}
	
		
	/**
	 * Reads the text that is currently available and stops at end of stream, after a chunk shorter
	 * than 1024 chars, or when the reader reports nothing ready. This lets the id reply be read
	 * while the shell keeps running. Closing the reader also closes the given stream.
	 */
	private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        Writer writer = null;
        if (is != null) {
            r = new BufferedReader(new InputStreamReader(is));
            writer = new StringWriter();
            char[] buffer = new char[1024];
            int n;
            while ((n = r.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
                if (n < buffer.length || r.ready() == false)
                    break;
            }
            try { r.close(); } catch (Exception ex) { }
            try { writer.flush(); } catch (Exception ex) { }
            try { writer.close(); } catch (Exception ex) { }
            sb.append(writer.toString());
        }
        return sb.toString();
    }
	
	
	/**
	 * Has the shell cat the framebuffer device into tempDir+fileName+".bak", reads the file back
	 * and deletes it. It retries while the dump is missing or holds fewer than width*height bytes,
	 * then describes the bytes with a pixel layout taken from the display format. Returns null for
	 * an empty dump or one too short for that format; shell and I/O failures throw with localized
	 * messages.
	 */
	private RawImage readViaCatBackup() throws Exception
    {
        // Find a framebuffer device; without one there is nothing to read.
        String device = findFramebufferDevice();
        if (device == null) { throw new Exception(context.getString(R.string.could_not_find_framebuffer_device)); }

        // tempDir and fileName are joined without a separator, so tempDir must end with one.
        String resultPath = tempDir + this.fileName + ".bak";
        byte [] bitmapData = new byte[0];
        // Counts retries: the check after each 300 ms pause ends the loop after the sixth attempt
        // (loop 0 through 5), about 1.8 s of sleeping plus up to 20 s per cat.
        int loop = 0;
        try
        {               	
        	while (true)
        	{
        		try 
            	{ 
        			com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture("cat "+ RootHelper.escapePath(device) +" > "+ RootHelper.escapePath(resultPath));
        			com.stericson.RootTools.RootTools.getShell(useSu).add(command);
    				
        			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(useSu), command, 20000);
            	}
            	catch (com.stericson.RootTools.exceptions.RootDeniedException me) {
            		throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(me.getMessage()));
    			}
    			catch (IOException me) {
    				throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(me.getMessage())); 
    			}
    			catch (TimeoutException me) {
    				throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(me.getMessage()));
    			}
            	
            	File resultFile = new File(resultPath);
                if (resultFile.exists())
                {
                	InputStream fis = new FileInputStream(resultFile);
                    bitmapData = FileUtils.readStreamFully(fis);
                    
                    // The dump file is deleted before its stream is closed; its bytes are already
                    // in bitmapData.
                    try { resultFile.delete(); } catch (Exception e) {}
                    try { fis.close(); } catch (Exception e) { }

                    // width*height is compared with a byte count, so a 720x1280 screen stops
                    // retrying once 921,600 bytes arrive; the format-based size check follows
                    // later.
                    if (bitmapData.length >= width * height)
                    { break; }
                }
                
                try
                { Thread.sleep(300); }
                catch (InterruptedException e) {}
                
                if (loop > 4)
                { break; }
                loop = loop + 1;
            }
        	
        	// Defaults describe RGBA_8888 read little-endian: red in the low byte, green at 8,
        	// blue at 16 and alpha at 24.
        	if (bitmapData.length > 0)
            {
            	int alphaLength = 8;
                int redLength = 8;
                int greenLength = 8;
                int blueLength = 8;
                int alphaShift = 24;
                int redShift = 0;
                int greenShift = 8;
                int blueShift = 16;
                
                PixelFormat cur_format = new PixelFormat();
                int pixelFormat = PixelFormat.RGBA_8888;
            	// Below API 17 the display's reported format is used; from 17 on, RGBA_8888 is
            	// assumed.
            	if (Build.VERSION.SDK_INT < 17)
        		{
            		try { Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); pixelFormat = display.getPixelFormat(); } catch (Exception e) { }
        		}
        		PixelFormat.getPixelFormatInfo(pixelFormat, cur_format);
        		// A dump with fewer bytes than the screen's pixels take in this format cannot be converted.
        		if (bitmapData.length < width * height * cur_format.bytesPerPixel) { return null; }
        		
                // RGBA_8888 and RGBX_8888 keep the defaults, so for RGBX the fourth byte becomes
                // alpha. Unlisted formats also keep the 32-bit shifts, with bitsPerPixel from
                // getPixelFormatInfo.
                switch (pixelFormat) 
                { 
                case PixelFormat.RGBA_8888: 
                	break; 
                case PixelFormat.RGBX_8888: 
                	break; 
                case PixelFormat.RGB_565: 
                	alphaLength = 0;
    	            alphaShift = 0;
    	            redLength = 5;
    	            redShift = 11;
    	            greenLength = 6;
    	            greenShift = 5;
    	            blueLength = 5;
    	            blueShift = 0;     
                	break; 
                // RGBA_5551 takes 5-bit channels with red lowest, green at 6, blue at 10 and no
                // alpha.
                case PixelFormat.RGBA_5551: 
                	alphaLength = 0;
    	            alphaShift = 0;
    	            redLength = 5;
    	            redShift = 0;
    	            greenLength = 5;
    	            greenShift = 6;
    	            blueLength = 5;
    	            blueShift = 10;                   
                	break; 
                } 
				
                RawImage rawImage = new RawImage();

                rawImage.bitsPerPixel = cur_format.bitsPerPixel;
                rawImage.height = height;
                rawImage.width = width;
            	// Type 1 matches the general layout of fbread's version 1 header, with every shift
            	// and length given explicitly.
            	rawImage.type = 1;
                rawImage.pixels = bitmapData;
                rawImage.dataSize = bitmapData.length;
                rawImage.alphaLength = alphaLength;
                rawImage.alphaShift = alphaShift;
                rawImage.redLength = redLength;
                rawImage.redShift = redShift;
                rawImage.greenLength = greenLength;
                rawImage.greenShift = greenShift;
                rawImage.blueLength = blueLength;
                rawImage.blueShift = blueShift;
                rawImage.computeMasks(); 
                
                return rawImage;
            }

            return null;
         }
        catch (final IOException ex)
        {
            // I/O errors while reading the dump are logged and rethrown with a numbered error
            // prefix.
            final String message = ex.getMessage();
            Log.e(logTag, message);
            throw new Exception(context.getString(R.string.error) +" 3:"+ message);
        }
    }
    
}
