package com.seldetra.screenshotultimatepro;

import android.os.Binder;

/**
 * The binder that serviceAll hands to bound screens; serviceAll.LocalBinder is this class.
 */
public abstract class ServiceBinder extends Binder {
	abstract serviceAll getService();
}
