/*
 * Carries out an action asked for by a plug-in host's fire-setting broadcast, reading the action
 * and its options from the bundle under the plug-in BUNDLE extra and using defaults when it is
 * absent. It starts, stops or toggles serviceAll, or by default asks it for a screenshot and
 * passes the bundle's after-action, notification and delay options on as extras. Other actions are
 * ignored, and all failures are swallowed.
 */
package com.seldetra.screenshotultimatepro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class listenerLocale extends BroadcastReceiver {

	Bundle extras;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
		
			String action = intent.getAction();
			
	        if ("com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(action)) {

	            if(intent.getExtras() != null) {
					try {
						extras = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
					} catch (Exception e) {}
				}
				// Missing intent extras or a missing bundle fall back to an empty Bundle, so every
				// lookup below returns its default.
				if(extras==null) extras = new Bundle();
				
				// startservice / stopservice / switchservice / screenshot
	    		String sett_onclickeddo = extras.getString("sett_locale_onclickeddo");
	    		// Null means the bundle lacks the key; that case and any unknown value lead to the
	    		// screenshot branch.
	    		if(sett_onclickeddo==null) sett_onclickeddo = "screenshot";

	    		if(sett_onclickeddo.equals("startservice")) {	
        			
        			Intent i = new Intent(context, serviceAll.class);
					context.startService(i);
        		
				} else if(sett_onclickeddo.equals("stopservice")) {
					
					Intent i = new Intent(context, serviceAll.class);
					context.stopService(i);
	        		
    			} else if(sett_onclickeddo.equals("switchservice")) {
    			
	    			// The toggle decides only by the current running state, and unlike the button
	    			// and power receivers it shows no toast.
	    			if(AppUtils.isServiceRunning(context)) {
	    				// stop running service
	    			
	    				Intent i = new Intent(context, serviceAll.class);
	    				context.stopService(i);
	    				
	    			} else {
	    				// start service
	    				
	    				Intent i = new Intent(context, serviceAll.class);
	    				context.startService(i);
	        		
	    			}
	    			
	    			
	    			
    			} else {
    				// return normal and just take
					
					Intent i = new Intent(context, serviceAll.class);
					i.putExtra("req_from","locale");
					i.putExtra("when", "normal");
					i.putExtra("type", "take");
					
			        // what should we do after taking the screenshot?
					String sett_locale_doafter = extras.getString("sett_locale_doafter");
					// doafter defaults to "ask" when the bundle does not set it.
					if(sett_locale_doafter==null) sett_locale_doafter = "ask";
					
					i.putExtra("doafter", sett_locale_doafter);

					// Defaults when the bundle lacks the keys: vibrate, sound and toast on,
					// timeout 0 and countdown off.
					i.putExtra("notif_vibrate", extras.getBoolean("sett_locale_vibrate", true));
					i.putExtra("notif_sound", extras.getBoolean("sett_locale_sound", true));
					i.putExtra("notif_toast", extras.getBoolean("sett_locale_toast", true));

					i.putExtra("timeout", extras.getInt("sett_locale_timeout", 0));
					i.putExtra("timeout_countdown", extras.getBoolean("sett_locale_countdown", false));
					
					context.startService(i);
					
    			}
	    		
	        }

		} catch (Exception e) {}
		
	}
	
}
