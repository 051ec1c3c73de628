package com.seldetra.screenshotultimatepro;

import java.io.InputStream;
import java.net.URL;

public final class UrlTextFetcher {

	public static String fetchText(final String urlString) {
		try {
			final URL url = new URL(urlString);
			final InputStream in = (InputStream) url.getContent();
			StringBuffer out = new StringBuffer();
			int b;
			while ((b = in.read()) != -1) {
				out.append((char) b);
			}
			String results_html = out.toString();

			in.close();

			return results_html;
		} catch (Exception e) {
			return "err_connection:" + e.getMessage();
		}
	}
}
