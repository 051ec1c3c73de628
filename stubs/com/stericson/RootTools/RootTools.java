/*
 * Stand-in for the RootTools library (com.stericson.RootTools), which no registry serves.
 * Only the members that RootHelper and the capture classes call: each command runs in a real
 * "sh" process, or "su" where root is asked, and its output, exit code and finished state are kept.
 */
package com.stericson.RootTools;

import android.util.Log;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class RootTools {
	/** Milliseconds a command may run before it is stopped and marked finished. */
	public static int default_Command_Timeout = 20000;

	public static Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
		return Shell.open(root);
	}

	/** True when an "su" shell answers as uid 0. */
	public static boolean isAccessGiven() {
		try {
			CommandCapture id = new CommandCapture("id");
			getShell(true).add(id);
			id.waitForFinish(default_Command_Timeout);
			return id.getExitCode() == 0 && id.toString().contains("uid=0");
		} catch (Exception e) {
			return false;
		}
	}

	/** True when the binary is found in one of the PATH folders. */
	public static boolean findBinary(String binaryName) {
		String path = System.getenv("PATH");
		if (path == null) {
			return false;
		}
		for (String dir : path.split(":")) {
			if (new File(dir, binaryName).canExecute()) {
				return true;
			}
		}
		return false;
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
