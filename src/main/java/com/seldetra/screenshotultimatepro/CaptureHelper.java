/*
 * Produces a screenshot file by running a bundled native capture program in a RootTools shell. On
 * first use the program is copied from a raw resource into the app's files directory and made
 * executable. Each attempt then runs it with the output path, sets the output file's mode to 770
 * and checks whether the file exists. A preference value of "disable" stops the run before
 * anything is copied. If the file never appears after the retries, the method returns without
 * throwing, so callers must check for it.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public final class CaptureHelper {

    Context context = null;
	boolean rootRequired = false;
	String defaultText = "";
    /**
     * Static, so all instances share these paths; each call overwrites them from the given
     * context.
     */
    static String filesDir = null;
    static String binaryPath = null;

    public final void runCaptureBinary(Context context, boolean rootRequired, String outputImagePath, String outputImageName) throws Exception, Error {
    	this.context = context;
    	this.rootRequired = rootRequired;
    	
    	filesDir = this.context.getFilesDir().getAbsolutePath();
    	binaryPath = filesDir + File.separator + "libcapture1";
    	
    	String inputImagePath = "";

    	try {
        	Prefs prefs = new Prefs(context);
        	inputImagePath = prefs.getString("sett_framebuffer_default", "auto");
    	} catch(Exception e) { }
    	if(inputImagePath!=null && inputImagePath.equals("disable")) {
    		throw new Exception(context.getString(R.string.framebuffer_access_disabled_in_settings));
        }
        		
        boolean keepTrying = true;
        int sleeps = 0;
        int maxSleeps = 4;

        File binaryFile = new File(binaryPath);
        // The copy and chmod run only when the binary is missing, so an existing copy is reused as
        // is.
        if(!binaryFile.isFile()) {
        	RawResourceCopier.copyRawResourceToFile(this.context, R.raw.libcapture, binaryPath);

            ArrayList<String> permissionCommand = new ArrayList<String>();
            permissionCommand.add(binaryPath);
            RootHelper.applyChmod(this.context, permissionCommand, "770");
		}

        // Run the binary until the output file shows up, retrying a few times
        while(keepTrying){

        	try{
        		
    			// The output path and name are joined by plain concatenation, so outputImagePath
    			// must end with a separator.
    			com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture(RootHelper.escapePath(binaryPath) + " " + RootHelper.escapePath(outputImagePath + outputImageName));
    			com.stericson.RootTools.RootTools.getShell(rootRequired).add(command);
    			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(rootRequired), command, 15000);
    		}catch (RootDeniedException error){
    			// Only these three shell errors become localized messages; any other exception
    			// propagates unchanged.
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
            // Each miss sleeps 100 ms; sleeps climbs from 0 to 5 over five misses and the sixth
            // miss ends the loop, so the binary runs at most six times.
            if(sleeps>maxSleeps){
            	keepTrying = false;
            }else{
            	sleeps = sleeps + 1;
            }
        	}
        }

    }

}
