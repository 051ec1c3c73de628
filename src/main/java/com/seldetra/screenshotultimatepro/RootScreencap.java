package com.seldetra.screenshotultimatepro;

import android.content.Context;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Saves a PNG of the screen by running the system screencap tool, optionally through a root shell.
 */
public final class RootScreencap {
	
	Context context = null;
	boolean useRoot = false;
	String path="";
	
	/**
	 * The target file is path+filename. Each shell error is rethrown as an Exception carrying a
	 * localized message plus the original text.
	 */
	public final void capture(Context context, boolean useRoot, String path, String filename) throws Exception, Error{

		this.context = context;
		this.useRoot = useRoot;
		
		// If the full system path is missing, the bare name is used so the shell searches its
		// PATH.
		String filepath = "screencap";
		try {
			if (new File("/system/bin/screencap").exists()){
				filepath = "/system/bin/screencap";
			}
		} catch (Exception e) { }	
	
		try {
			com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture(RootHelper.escapePath(filepath)+" -p " + RootHelper.escapePath(path+filename));
			com.stericson.RootTools.RootTools.getShell(useRoot).add(command);
			// Blocks for up to 15000 ms for the command to finish.
			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(useRoot), command, 15000);
		} 
		catch (RootDeniedException e) { throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(e.getMessage())); }
		catch (IOException e) { throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(e.getMessage())); } 
		catch (TimeoutException e) { throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(e.getMessage())); } 
	}	
	
}
