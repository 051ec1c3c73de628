package com.seldetra.screenshotultimatepro;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;

public final class RawResourceCopier {

	/**
	 * Copies a raw resource R to a destination file path
	 */
	public static boolean copyRawResourceToFile(final Context context, final int rawResourceId, final String destinationPath) {
		FileOutputStream fOut = null;
		InputStream in = null;
		try {
			fOut = new FileOutputStream(destinationPath);
			in = context.getResources().openRawResource(rawResourceId);
			int bytesRead;
			byte[] buffer = new byte[1024];
			// Stops on the first read of 0 or less; the finally closes both streams if a step throws.
			while ((bytesRead = in.read(buffer)) > 0) {
				fOut.write(buffer, 0, bytesRead);
			}
			fOut.flush();
			fOut.close();
			in.close();

			// Returns true only when the whole copy completed; Errors such as out-of-memory are
			// also caught and report false.
			return true;
		} catch (Exception e) {
		} catch (Error e) {
		} finally {
			if (fOut != null) {
				try { fOut.close(); } catch (Exception e) { }
			}
			if (in != null) {
				try { in.close(); } catch (Exception e) { }
			}
		}

		return false;
	}
}
