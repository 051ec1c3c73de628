/*
 * Runs chmod commands through the RootTools shell and guesses whether the device is rooted.
 * isDeviceRooted decides whether getShell opens a root shell. applyChmod and applyFramebufferChmod
 * queue a CommandCapture on that shell and then block in waitForCommand until it finishes.
 * Framebuffer permissions are changed at most once per boot, tracked with a timestamp in Prefs.
 * Every public method except waitForCommand catches its own exceptions.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Command;
import com.stericson.RootTools.execution.CommandCapture;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public final class RootHelper {
	
	public static void applyChmod(Context context, ArrayList<String> paths, String permissions) {
		try {
			try {
				// The heuristic result picks a root shell or a plain one for the chmods below.
				boolean shouldroot = isDeviceRooted(context);
				
				String[] cmds = new String[paths.size()];
				int i=0;
				for (Iterator<String> it = paths.iterator(); it.hasNext(); ) {
					String path = it.next();
					
					// Each path is quoted by escapePath so that spaces and quotes stay one
					// argument; e.g. permissions 644 and path /x y give chmod 644 '/x y'. An empty
					// list queues a command with no lines.
					cmds[i] = "chmod "+permissions+" "+escapePath(path);

					i++;
				}
				try {
					CommandCapture command = new CommandCapture(cmds);
			    	RootTools.getShell(shouldroot).add(command);
			    	waitForCommand(RootTools.getShell(shouldroot), command, 4000);
				} catch (RootDeniedException e) {
					// These wrap the cause in a localized message, but the catch just below
					// receives them, so a caller of applyChmod never sees a failure.
					throw new Exception(context.getString(R.string.no_root_received_found)+AppUtils.formatTitle(e.getMessage()));
				} catch (IOException e) {
				    throw new Exception(context.getString(R.string.error_executing_command)+AppUtils.formatTitle(e.getMessage()));
				} catch (TimeoutException e) {
					throw new Exception(context.getString(R.string.command_timed_out)+AppUtils.formatTitle(e.getMessage()));
				}
			} catch (Exception E) {
			}
		} catch (Exception ee) { }
	}
	
	/**
	 * Runs the once-per-boot framebuffer chmod with the same root heuristic as applyChmod.
	 */
	public static void fixFramebufferPermissions(Context context) {
		try {
			boolean shouldroot = isDeviceRooted(context);
	    	applyFramebufferChmod(context, shouldroot);
		} catch (Exception ee) { }
	}
	
	public static void applyFramebufferChmod(Context context, boolean shouldroot) {
		Prefs prefs = null;
		try {
			prefs = new Prefs(context);
		} catch (Exception e) { }
		
		try {
			// only once per boot
			if (prefs.getLong("system_lastchmodfb")<System.currentTimeMillis()-SystemClock.elapsedRealtime()) {
				// The stamp is written before the commands run, so a failed attempt is not retried
				// until the next boot.
				prefs.setLong("system_lastchmodfb", System.currentTimeMillis());
				
				String framebufferDefault = "";
				try {
					try {
						framebufferDefault = prefs.getString("sett_framebuffer_default", "auto");
					} catch (Exception e) { }
					// Empty or auto runs the four fixed chmods and disable runs nothing. Any other
					// stored value is run as a shell command line ahead of those same four.
					if (framebufferDefault==null || framebufferDefault.equals("") || framebufferDefault.equals("auto") || framebufferDefault.equals("disable")) {
						if (framebufferDefault.equals("disable")) { } else {
							String cmds[] = {
									"chmod 777 /dev/graphics/fb0",
									"chmod 777 /dev/fb0",
									"chmod 777 /dev/graphics/fb1",
									"chmod 777 /dev/fb1"};
							CommandCapture command = new CommandCapture(cmds);
							RootTools.getShell(shouldroot).add(command);
							waitForCommand(RootTools.getShell(shouldroot), command, 8000);
						}
					} else {
						CommandCapture command = new CommandCapture(new String[] {framebufferDefault, "chmod 777 /dev/graphics/fb0", "chmod 777 /dev/fb0", "chmod 777 /dev/graphics/fb1", "chmod 777 /dev/fb1"});
				    	RootTools.getShell(shouldroot).add(command);
				    	waitForCommand(RootTools.getShell(shouldroot), command, 8000);
					}
			    	
				} catch (RootDeniedException e) {
					throw new Exception(context.getString(R.string.no_root_received_found)+AppUtils.formatTitle(e.getMessage()));
				} catch (IOException e) {
				    throw new Exception(context.getString(R.string.error_executing_command)+AppUtils.formatTitle(e.getMessage()));
				} catch (TimeoutException e) {
					throw new Exception(context.getString(R.string.command_timed_out)+AppUtils.formatTitle(e.getMessage()));
				}
			}
		} catch (Exception E) { }
	}
	
	/**
	 * Quotes the path as one shell word for the root shell's command line: it is put in single
	 * quotes, and each ' in it becomes '\''. For example, "/a b/c'd" becomes '/a b/c'\''d'. On
	 * any error the path is returned unescaped.
	 */
	public static String escapePath(String path) throws Exception {
        String escaped;
        try
        {
                escaped = "'" + path.replace("'", "'\\''") + "'";
        }
        catch (Exception e)
        {
                escaped = path;
        }

        return escaped;
	}
	
	/**
	 * Waits until the given command has finished, logging its queue position while waiting.
	 * @param theShell
	 *            shell the command was added to
	 * @param command
	 *            command executed by shell
	 * @param timeout
	 *            set as the default command timeout
	 * @throws Exception
	 */
	public static void waitForCommand(Shell theShell, Command command, int timeout) throws Exception {
		try {
			// Changes the library-wide default, so it also applies to later commands on any shell.
			RootTools.default_Command_Timeout = timeout;
	    	// The loop ends only when the command finishes or an exception is thrown; it has no
	    	// deadline of its own.
	    	while (!command.isFinished()) {
	    		RootTools.log("RootTools v3.5", Shell.getOpenShell().getCommandQueuePositionString(command));
				synchronized (command) {
		            try {
		                // Checked again under the lock so that a command which finished after the
		                // loop test is not waited on for the full 2000 ms.
		                if (!command.isFinished()) {
		                	command.wait(2000);
		                }
		            }
		            catch (InterruptedException ex) {
		                throw ex;
		            }
		        }

				// A command that is still queued after a wait is reported with the shell's state
				// and a stack trace, and waiting goes on.
				if (!command.isExecuting() && !command.isFinished()) {
				    if (!theShell.isExecuting && !theShell.isReading) {
				        Log.e("RootTools v3.5",
				                "Waiting for a command to be executed in a shell that is not executing and not reading! \n\n Command: " + command.getCommand());
				    } else if (theShell.isExecuting && !theShell.isReading) {
				        Log.e("RootTools v3.5",
				                "Waiting for a command to be executed in a shell that is executing but not reading! \n\n Command: " + command.getCommand());
				    } else {
				    	Log.e("RootTools v3.5",
				                "Waiting for a command to be executed in a shell that is not reading! \n\n Command: " + command.getCommand());
				    }
				    Exception e = new Exception();
				    e.setStackTrace(Thread.currentThread().getStackTrace());
				    e.printStackTrace();
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Asks RootTools whether root was granted, unlike isDeviceRooted, which only looks for signs
	 * of root. Any error counts as no access.
	 */
	public static boolean hasRootAccess() {
        try {
        	return RootTools.isAccessGiven();
        } catch (Exception ee) { }
        return false;
    }
	
	/**
	 * Returns true on the first sign of root, checking in this order: test-keys build tags, a
	 * superuser app file, su in any PATH directory, a marker in os.version, a system feature, su
	 * in fixed directories, then superuser-manager data folders. Each check has its own try, so a
	 * failing check falls through to the next, and finding no sign gives false.
	 */
	@SuppressLint("SdCardPath")
	public static boolean isDeviceRooted(Context context) {
		try {
			String buildTags = android.os.Build.TAGS;
			if (buildTags != null && buildTags.contains("test-keys")) {
				return true;
			}
		} catch (Exception e) { }

		 try {
		   if ((new File("/system/app/Superuser.apk")).exists()) {
		     return true;
		   }
		 } catch (Exception e) { }
		 
		 try {
			 Map<String, String> env = System.getenv();
			 if (env != null) {
				 String pathsys = env.get("PATH");
				 if (pathsys != null) {
					 String[] path = pathsys.split(":");
					 for (String element : path) {
						 if ((new File(element+"/su")).exists()) {
							 return true;
						 }
					 }
				 }
			 }
		 } catch (Exception e) { }
		
		 try {
			 //if any of this matches, we are rooted
			 if (System.getProperty("os.version").contains("cyanogenmod")) {
				 return true;
			 }
		 } catch (Exception ee) { }
		 
		 try {
			 if (context.getPackageManager().hasSystemFeature("com.cyanogenmod.android")) {
				 return true;
			 }
		 } catch (Exception ee) { }
		 
		 try {
			 String paths[] = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
			 for (String path : paths) {
			 	if (new File(path+"su").exists()) {
			 		return true;
			 	}
			 }
		 } catch (Exception e) { }
		 
		 try {
			 // The second folder is the parent of the app's own data folder; e.g. a files dir of
			 // /data/data/p/files gives /data/data/.
			 String folders[] = { "/data/data/", context.getFilesDir().getParentFile().getParent()+"/", Environment.getExternalStorageDirectory()+"/data/", Environment.getExternalStorageDirectory()+"/data/data/", };
			 for (String path : folders) {
				 try {
					if ((new File(path+"com.noshufou.android.su/")).exists() || (new File(path+"com.noshufou.android.su.elite/")).exists() || (new File(path+"com.noshufou.android.su.fixer/")).exists() || (new File(path+"eu.chainfire.supersu/")).exists() || (new File(path+"eu.chainfire.supersu.pro/")).exists()) {
						return true;
					}
				 } catch (Exception e) { }
			 }
		 } catch (Exception e) { }
		 
		 return false;
	 }
}
