/*
 * Produces a screenshot file by running a bundled native program that reads a framebuffer device
 * and writes the image. The device path is resolved first, from a preference or by probing /dev,
 * and a "disable" setting is rejected before any file is copied. The program is copied into the
 * app's files directory when absent and made executable. Each attempt runs it with the output path
 * and device, sets the output file's mode to 770 and checks whether the file exists. After the
 * retries run out, the method returns without throwing, leaving callers to check the file.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public final class FramebufferCapture3 {

    Context context = null;
	boolean rootRequired = false;
	String defaultText = "";
    /**
     * Static fields shared by all instances and rewritten on each call.
     */
    static String filesDir = null;
    static String binaryPath = null;

    public final void runFramebufferCapture(Context context, boolean rootRequired, String outputImagePath, String outputImageName) throws Exception, Error {
    	this.context = context;
    	this.rootRequired = rootRequired;
    	
    	filesDir = this.context.getFilesDir().getAbsolutePath();
    	binaryPath = filesDir + File.separator + "yynap";

        boolean keepTrying = true;
        int sleeps = 0;
        int maxSleeps = 4;

        // Resolved before the binary is copied, so a "disable" preference throws without touching
        // the files directory.
        String framebufferDevice = findFramebufferDevice();

        File binaryFile = new File(binaryPath);
        if(!binaryFile.isFile()) {
        	RawResourceCopier.copyRawResourceToFile(this.context, R.raw.yynap, binaryPath);

            ArrayList<String> chmodPaths = new ArrayList<String>();
            chmodPaths.add(binaryPath);
            RootHelper.applyChmod(this.context, chmodPaths, "770");
		}

        // Run the binary until the output file shows up, retrying a few times
        while(keepTrying){

        	try{

    			// After the binary come the escaped output file and then the device path. The
    			// output file is built by plain concatenation, so outputImagePath needs a trailing
    			// separator.
    			com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture(RootHelper.escapePath(binaryPath) + " " + RootHelper.escapePath(outputImagePath + outputImageName) + " " + RootHelper.escapePath(framebufferDevice));
    			com.stericson.RootTools.RootTools.getShell(rootRequired).add(command);
    			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(rootRequired), command, 15000);
    		}catch (RootDeniedException error){
    			throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(error.getMessage()));
    		}catch(IOException error){
    			throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(error.getMessage()));
    		}catch(TimeoutException error){
    			throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(error.getMessage()));
    		}

            try{

            	com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture("chmod 770 " + " " + RootHelper.escapePath(outputImagePath + outputImageName));
    			com.stericson.RootTools.RootTools.getShell(rootRequired).add(command);
    			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(rootRequired), command, 15000);
    		}catch (RootDeniedException error){
    			throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(error.getMessage()));
    		}catch(IOException error){
    			throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(error.getMessage()));
    		}catch(TimeoutException error){
    			throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(error.getMessage()));
    		}

        	if(new File(outputImagePath + outputImageName).exists()) {
        		keepTrying = false;
        	} else {
        	
        	try {Thread.sleep(100);} catch(InterruptedException e) {}
            // As traced for the other capture loop: at most six runs, with a 100 ms sleep after
            // each miss.
            if(sleeps>maxSleeps){
            	keepTrying = false;
            }else{
            	sleeps = sleeps + 1;
            }
        	}
        }

    }

    /**
     * Returns a framebuffer device path. A preference value other than "", "auto" or "disable" is
     * returned as is, without checking that it exists, and "disable" throws. Otherwise fb0, fb1
     * and fb2 are probed in that order, each under /dev/graphics before /dev.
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
    	// With no device found, the first probed path is returned anyway, so the binary is still
    	// given /dev/graphics/fb0.
    	return "/dev/graphics/fb0";
    }

}
