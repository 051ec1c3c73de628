package com.seldetra.screenshotultimatepro;

import android.content.Context;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Pipes screencap's PNG output through uuencode and uudecode, so the file is written by uudecode
 * rather than by screencap itself.
 */
public final class UuencodeScreencap {
	
	Context context = null;
	boolean useRoot = false;
	String path="";
	
	public final void capture(Context context, boolean useRoot, String path, String filename) throws Exception, Error{
		this.context = context;
		this.useRoot = useRoot;
		
		String filepath = "screencap";
		if (new File("/system/bin/screencap").exists()){
			filepath = "/system/bin/screencap";
		}
		
		try {
			// The whole pipeline runs as one shell command, so every tool in it must be on the
			// shell's PATH.
			com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture(RootHelper.escapePath(filepath)+" -p | uuencode o | uudecode -o " + RootHelper.escapePath(path+filename));
			com.stericson.RootTools.RootTools.getShell(useRoot).add(command);
			// Blocks for up to 15000 ms. Shell errors are rethrown with localized messages.
			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(useRoot), command, 15000);
		} 
		catch (RootDeniedException e) { throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(e.getMessage())); }
		catch (IOException e) { throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(e.getMessage())); } 
		catch (TimeoutException e) { throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(e.getMessage())); } 
	}	
	
}
