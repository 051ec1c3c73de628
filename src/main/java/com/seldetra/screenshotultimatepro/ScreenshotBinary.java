package com.seldetra.screenshotultimatepro;

import android.content.Context;

import com.stericson.a.b.a;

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
			com.stericson.a.c.b command = new com.stericson.a.c.b(RootHelper.escapePath(filepath)+" " + RootHelper.escapePath(path+filename));
			com.stericson.a.a_2.a(useRoot).a(command);
			// Blocks for up to 15000 ms. Shell errors are rethrown with localized messages.
			RootHelper.waitForCommand(com.stericson.a.a_2.a(useRoot), command, 15000);
		} 
		catch (a e) { throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(e.getMessage())); }
		catch (IOException e) { throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(e.getMessage())); } 
		catch (TimeoutException e) { throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(e.getMessage())); } 
	}	
	
}
