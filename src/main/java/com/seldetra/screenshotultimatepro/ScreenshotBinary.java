package com.seldetra.screenshotultimatepro;

import android.content.Context;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Captures by running the system "screenshot" binary, falling back to a PATH lookup, and writes to
 * path+filename.
 */
public final class ScreenshotBinary {
	
	Context context = null;
	boolean useRoot = false;
	String path="";
	
	public final void capture(Context context, boolean useRoot, String path, String filename) throws Exception, Error{

		this.context = context;
		this.useRoot = useRoot;
		
		String filepath = "";
		if (new File("/system/bin/screenshot").exists()){
			filepath = "/system/bin/screenshot";
		} else {
			filepath = "screenshot";
		}
	
		try {
			com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture(RootHelper.escapePath(filepath)+" " + RootHelper.escapePath(path+filename));
			com.stericson.RootTools.RootTools.getShell(useRoot).add(command);
			// Blocks for up to 15000 ms. Shell errors are rethrown with localized messages.
			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(useRoot), command, 15000);
		} 
		catch (RootDeniedException e) { throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(e.getMessage())); }
		catch (IOException e) { throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(e.getMessage())); } 
		catch (TimeoutException e) { throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(e.getMessage())); } 
	}	
	
}
