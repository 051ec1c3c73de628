/*
 * Makes sure a bundled executable is in the app's files directory, then runs it through a
 * RootTools shell (root when usesu is set) with the joined save_dir and temp_file path as its only
 * argument. The raw resource is copied and made executable only when the file is absent, so later
 * calls reuse it. A framebuffer preference of "disable" refuses the run, and RootTools failures
 * are rethrown as Exceptions with localized text.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public final class BinaryRunner 
{
	String binaryPath="", filesDir="";
	
	public final void runBinary(Context context, boolean usesu, String save_dir, String temp_file) throws Exception, Error 
	{
		filesDir = context.getFilesDir().getAbsolutePath();
        binaryPath=filesDir+File.separator+"hgf56";
        
        String device = "";
		// A failing Prefs read is ignored and leaves the empty string, which does not block the
		// run; only the exact value "disable" does.
		try { device = new Prefs(context).getString("sett_framebuffer_default", "auto"); } catch (Exception e) {}
		
		if (device != null && device.equals("disable"))
		{ throw new Exception(context.getString(R.string.framebuffer_access_disabled_in_settings)); }	
		
    	if (!new File(binaryPath).isFile())
		{ 
			RawResourceCopier.copyRawResourceToFile(context, R.raw.hgf56, this.binaryPath);
    		
			ArrayList<String> command_tmp = new ArrayList<String>();
			command_tmp.add(binaryPath);
	        RootHelper.applyChmod(context, command_tmp, "755"); //chmod 755
	    }
        
        try
		{ 
    		// Both paths are escaped because they are joined into one shell command line. save_dir
    		// and temp_file are concatenated directly, so save_dir must end with a separator.
    		com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture(RootHelper.escapePath(binaryPath) +" "+ RootHelper.escapePath(save_dir+temp_file)); 
    		com.stericson.RootTools.RootTools.getShell(usesu).add(command);
			
			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(usesu), command, 15000); 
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
	}
		
}
