/*
 * Downloads the content at a URL and decodes it as UTF-8 text one character at a time. Any
 * failure, including content that is not an InputStream, returns "err_connection:" plus the
 * exception message instead of throwing, so callers must check for that prefix.
 */
package com.seldetra.screenshotultimatepro;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public final class UrlTextFetcher {

	public static String fetchText(final String urlString) {
		InputStream in = null;
		try {
			final URL url = new URL(urlString);
			in = (InputStream) url.getContent();
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer out = new StringBuffer();
			int b;
			while ((b = reader.read()) != -1) {
				out.append((char) b);
			}
			return out.toString();
		} catch (Exception e) {
			return "err_connection:" + e.getMessage();
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) { }
		}
	}
}
