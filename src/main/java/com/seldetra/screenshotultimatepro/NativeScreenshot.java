/*
 * Captures the screen by copying the raw framebuffer device into a temporary file through a
 * RootTools shell, decoding it with a native library and saving the result as an image. The device
 * is resolved first; the bundled library is copied when absent, made executable and loaded. The
 * shell then copies the device to the output name plus ".tmp", with up to six attempts. That file
 * must hold at least 100 bytes before the native call turns it into width, height and pixels,
 * which are saved as a bitmap under the final name. The temporary file is deleted afterwards, and
 * a failed native call ends in an exception.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.graphics.Bitmap;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import welretro.ScreenshotEverywhere.ScreenshotLib;

public final class NativeScreenshot {

    Context context = null;
	boolean rootRequired = false;
	String defaultText = "";
    static String filesDir = null;
    /**
     * Static, shared by all instances and rewritten on each call.
     */
    static String binaryPath = null;

    public final void captureNativeScreenshot(Context context, boolean rootRequired, String imageType, String outputImagePath, String outputImageName) throws Exception, Error {
    	this.context = context;
    	this.rootRequired = rootRequired;
    	
    	filesDir = this.context.getFilesDir().getAbsolutePath();
    	binaryPath = filesDir + File.separator + "libscreenshotlib1";

        boolean keepTrying = true;
        int sleeps = 0;
        int maxSleeps = 4;
        
        String framebufferDevice = findFramebufferDevice();

        File binaryFile = new File(binaryPath);
        if(!binaryFile.isFile()) {
        	
			RawResourceCopier.copyRawResourceToFile(this.context, R.raw.libscreenshotlib, binaryPath);

            ArrayList<String> chmodPaths = new ArrayList<String>();
            chmodPaths.add(binaryPath);
            RootHelper.applyChmod(this.context, chmodPaths, "770");
		}
        
        // Loading must happen before TakeScreenshot is called further down.
        ScreenshotLib.loadLibrary(binaryPath);

        // Copy the raw framebuffer into a temporary file, retrying a few times
        while(keepTrying){

        	try{
    			// The redirection runs in the chosen shell, so the device is read with that
    			// shell's rights, root when rootRequired is true; this wait allows 20 s.
    			com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture("cat " + RootHelper.escapePath(framebufferDevice) + " > " + RootHelper.escapePath(outputImagePath + outputImageName + ".tmp"));
    			com.stericson.RootTools.RootTools.getShell(rootRequired).add(command);
    			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(rootRequired), command, 20000);
    		}catch (RootDeniedException error){
    			throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(error.getMessage()));
    		}catch(IOException error){
    			throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(error.getMessage()));
    		}catch(TimeoutException error){
    			throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(error.getMessage()));
    		}

        	if(new File(outputImagePath + outputImageName + ".tmp").exists()) {
        		keepTrying = false;
        	} else {
        	
        	try {Thread.sleep(100);} catch(InterruptedException e) {}
            if(sleeps>maxSleeps){
            	keepTrying = false;
            }else{
            	sleeps = sleeps + 1;
            }
        	}
        }

        File outputFile = new File(outputImagePath + outputImageName + ".tmp");
        if(!outputFile.exists()){
        	throw new Exception(context.getString(R.string.the_screenshot_was_not_created) + " (1)");
        }else if(outputFile.length()<100){
            long outputFileLength = outputFile.length();
            try{
                outputFile.delete();
            }catch(Exception e){

            }
        	throw new Exception(context.getString(R.string.the_file_size_is_not_valid) + " (" + outputFileLength + ").");
        }

        int[] outputArray1 = null;
        String strReturn = "";
        // Native failures, Errors such as UnsatisfiedLinkError included, are kept in strReturn.
        // outputArray1 then stays null, no image is saved, and the method throws once the temp
        // file is removed.
        try {
        	outputArray1 = ScreenshotLib.TakeScreenshot(framebufferDevice, outputImagePath + outputImageName + ".tmp");
        } catch(Exception e) { 
        	strReturn = "Native function, " + e.getMessage();
        } catch(Error e) { 
        	strReturn = "Native function, " + e.getMessage();
        }

        if(outputArray1!=null){

		    // The first two entries hold width and height, the pixels follow
		    int width = outputArray1[0];
		    int height = outputArray1[1];
		    int[] pixels = outputArray1;
		
		    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  // Create Bitmap object
		    // Offset 2 skips the header, and the stride equals width. A 720 x 1280 screen needs
		    // 921,600 pixel entries, so the array must have at least 921,602 elements.
		    bitmap.setPixels(pixels, 2, width, 0, 0, width, height);

		    // Saves under the final name in the same directory, as JPEG when imageType equals
		    // "jpg" ignoring case and as PNG otherwise.
		    ImageUtil.saveBitmap(context, bitmap, imageType, outputImagePath, outputImageName);
        }

        // The temporary file is removed whether or not the native call succeeded, before any
        // failure is reported.
        try{
            outputFile.delete();
        }catch(Exception e){

        }
        if(outputArray1==null){
        	throw new Exception(context.getString(R.string.the_screenshot_was_not_created) + AppUtils.formatTitle(strReturn));
        }
    }

    /**
     * Follows the same rule as the other framebuffer lookup. An explicit preference is returned
     * unchecked and "disable" throws. Otherwise fb0 to fb2 are probed, and /dev/graphics/fb0 is
     * the fallback.
     */
    private String findFramebufferDevice() throws Exception {

    	String framebufferDevice = "";

    	try {
        	Prefs prefs = new Prefs(context);
        	framebufferDevice = prefs.getString("sett_framebuffer_default", "auto");
    	} catch(Exception e) { }
    	if(framebufferDevice!=null && !framebufferDevice.equals("") && !framebufferDevice.equals("auto") && !framebufferDevice.equals("disable")) {
    		return framebufferDevice;
    	}
    	if(framebufferDevice!=null && framebufferDevice.equals("disable")) {
      		throw new Exception(context.getString(R.string.framebuffer_access_disabled_in_settings));
        }
    	try {
    		if(new File("/dev/graphics/fb0").exists()){
    			return "/dev/graphics/fb0";
    		}else if(new File("/dev/fb0").exists()){
    			return "/dev/fb0";
       		}else if(new File("/dev/graphics/fb1").exists()){
       			return "/dev/graphics/fb1";
       		}else if(new File("/dev/fb1").exists()){
       			return "/dev/fb1";
       		}else if(new File("/dev/graphics/fb2").exists()){
       			return "/dev/graphics/fb2";
       		}else if(new File("/dev/fb2").exists()){
       			return "/dev/fb2";
       		}
    	}catch(Exception e){
    	}
    	return "/dev/graphics/fb0";
    }

}
