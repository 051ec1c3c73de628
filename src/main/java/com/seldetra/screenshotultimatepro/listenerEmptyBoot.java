/*
 * Broadcast receiver that starts serviceAll and then aborts the broadcast when the
 * sett_startonboot preference is on; when the preference is off it does nothing.
 */
package com.seldetra.screenshotultimatepro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class listenerEmptyBoot extends BroadcastReceiver {

	Prefs settings;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			settings = new Prefs(context);
			if(settings.getBoolean("sett_startonboot", false)) {
			
				Intent i = new Intent(context, serviceAll.class);
				
				try {
					context.startService(i);
				} catch (Exception e) {}
				
				try {
					// Aborting affects only ordered broadcasts; any error it raises is swallowed,
					// so the service start above still stands.
					abortBroadcast();
				} catch (Exception e) {}
				
			}

		} catch (Exception e) {}
		
	}
	
}
