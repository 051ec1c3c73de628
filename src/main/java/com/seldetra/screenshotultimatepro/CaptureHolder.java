package com.seldetra.screenshotultimatepro;

import android.content.Context;

/**
 * Bundles a ViewFactory with the Prefs and Context it is used with. Both start null and must be
 * set by whoever creates the holder.
 */
public final class CaptureHolder {
	
	ViewFactory viewFactory = new ViewFactory();
	Prefs prefs = null;
	Context context = null;
}
