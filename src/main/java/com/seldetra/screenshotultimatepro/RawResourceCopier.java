package com.seldetra.screenshotultimatepro;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;

public final class RawResourceCopier {

	/**
	 * Copies a raw resource R to a destination file path
	 */
	public static boolean copyRawResourceToFile(final Context context, final int rawResourceId, final String destinationPath) {
		try {
			FileOutputStream fOut = new FileOutputStream(destinationPath);
			InputStream in = context.getResources().openRawResource(rawResourceId);
			int bytesRead;
			byte[] buffer = new byte[1024];
			// Stops on the first read of 0 or less; streams are left open if a write throws.
			while ((bytesRead = in.read(buffer)) > 0) {
				fOut.write(buffer, 0, bytesRead);
			}
			fOut.flush();
			fOut.close();
			in.close();

			String loghold = "saved in \"" + destinationPath + "\"...";
			// Returns true only when the whole copy completed; Errors such as out-of-memory are
			// also caught and report false.
			return true;
		} catch (Exception e) {
			String loghold = "error 1, " + e.getMessage();
		} catch (Error e) {
			String loghold = "error 2, " + e.getMessage();
		}

		return false;
	}
}
