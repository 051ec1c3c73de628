/*
 * Builds the start message from a string resource, with its placeholders filled by AppUtils, and
 * falls back to a plain thank-you string if that throws. Instances only hold a Context until
 * clearContext drops it.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;

public final class StartMessage {
	
	public Context context;
	
	public static String getStartMessage(Context context) {
		String message = "";
		try {
			message = AppUtils.replacePlaceholders(context, context.getString(R.string.startmessage_full));
		} catch (Exception e) {
			message = context.getString(R.string.thank_you_for_downloading_this_app);
		}
		return message;
	}
	
	public StartMessage(Context context) {
		this.context = context;
	}
	
	/**
	* Tries to clear the reference to the context.
	*/
	public final void clearContext() {
		try {
			context = null;
	    } catch (Exception | Error error) { }
	}
}
