package com.seldetra.screenshotultimatepro;

import android.content.Context;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

/**
 * Captures with a helper binary bundled as a raw resource, copied into the app's files directory.
 */
public final class FramebufferCapture {

	String filesDir;
	String binaryPath;
	
	public final void capture(Context context, boolean useRoot, String path, String filename) throws Exception, Error{
		filesDir = context.getFilesDir().getAbsolutePath();
		binaryPath = filesDir + File.separator + "ret6457h";
		
		// CHECK IF DISABLED IN SETTINGS
		String device = "";
		try {
			Prefs prefs = new Prefs(context);
			device = prefs.getString("sett_framebuffer_default", "auto");
		} catch (Exception e){ }
		// The "disable" setting aborts before the binary is copied or run.
		if (device != null && device.equals("disable")){
			throw new Exception(context.getString(R.string.framebuffer_access_disabled_in_settings));
		}
		
		
		// CHECK IF FILE EXISTS
		File binaryFile = new File(binaryPath);
		// The binary is copied and chmod 755 applied only when the file is missing. An existing
		// file is reused as it is, even if its mode is wrong.
		if (!binaryFile.isFile()){
			RawResourceCopier.copyRawResourceToFile(context, R.raw.ret6457h, binaryPath);
			ArrayList<String> files = new ArrayList<String>();
			files.add(binaryPath);
			RootHelper.applyChmod(context, files, "755");
		}
			
		try {
		com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture(RootHelper.escapePath(binaryPath)+" " + RootHelper.escapePath(path+filename));
			com.stericson.RootTools.RootTools.getShell(useRoot).add(command);
			// Blocks for up to 20000 ms. Shell errors are rethrown with localized messages.
			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(useRoot), command, 20000);
		} 
			catch (RootDeniedException e) { throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(e.getMessage())); }
			catch (IOException e) { throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(e.getMessage())); } 
			catch (TimeoutException e) { throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(e.getMessage())); } 
	}	
	
}
