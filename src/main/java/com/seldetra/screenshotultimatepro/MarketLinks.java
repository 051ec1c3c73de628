/*
 * Uses the market string resource to choose an app store. openStoreListing opens a listing for a
 * package name in that store, and getMarketName returns the store's display name. For the slideme
 * and default stores, it first tries an app URI scheme and falls back to a web page if starting
 * that activity throws. Ouya gets an alert instead of a link, and any other value is treated as
 * Play.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MarketLinks {

	/**
	 * Opens the listing in the configured app store (falls back to a web link where possible)
	 */
	public static void openStoreListing(final Context context, final String packageName) {
		try {

			if (context.getString(R.string.market).equals("amazon")) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));
				// NEW_TASK lets the intent start even when the context is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (context.getString(R.string.market).equals("slideme")) {
				try {
					// mobile links
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sam://details?id=" + packageName));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://slideme.org/application/slideme-marketplace"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} else if (context.getString(R.string.market).equals("getjar")) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.getjar.com/" + packageName));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (context.getString(R.string.market).equals("ouya")) {
				// No link is opened for this store. The user only sees an information alert.
				AppUtils.showAlert(context, context.getString(R.string.information), context.getString(R.string.cant_forward_to_store));
			} else {
				try {
					// mobile links
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Get the name of the current used store
	 */
	public static String getMarketName(final Context context) {
		String txt = "Play";
		try {
			// Unknown market values and lookup failures both give "Play", matching
			// openStoreListing's default branch.
			txt = context.getString(R.string.market).equals("amazon") ? "Amazon" :
					context.getString(R.string.market).equals("slideme") ? "SlideME" :
							context.getString(R.string.market).equals("getjar") ? "GetJar" :
									context.getString(R.string.market).equals("ouya") ? "Ouya" : "Play";
		} catch (Exception e) {
		}

		return txt;
	}
}
