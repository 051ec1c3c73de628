package com.seldetra.screenshotultimatepro;

import android.content.Context;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Captures with the "fbtool" binary and its "-d" option, writing to path+filename.
 */
public final class FbtoolCapture {
	
	Context context = null;
	boolean useRoot = false;
	String path="";
	
	public final void capture(Context context, boolean useRoot, String path, String filename) throws Exception, Error{

		this.context = context;
		this.useRoot = useRoot;
		
		String filepath = "";
		// If the full system path is missing, the bare name is used so the shell searches its
		// PATH.
		if (new File("/system/bin/fbtool").exists()){
			filepath = "/system/bin/fbtool";
		} else {
			filepath = "fbtool";
		}
	
		try {
			com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture(RootHelper.escapePath(filepath)+" -d " + RootHelper.escapePath(path+filename));
			com.stericson.RootTools.RootTools.getShell(useRoot).add(command);
			// Blocks for up to 15000 ms. Shell errors are rethrown with localized messages.
			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(useRoot), command, 15000);
		} 
		catch (RootDeniedException e) { throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(e.getMessage())); }
		catch (IOException e) { throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(e.getMessage())); } 
		catch (TimeoutException e) { throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(e.getMessage())); } 
	}	
	
}
