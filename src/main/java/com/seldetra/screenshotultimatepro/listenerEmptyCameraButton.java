/*
 * Handles its broadcast only while sett_buttoncamera_enable is on, choosing the action from
 * sett_buttoncamera_onclickeddo: start, stop or toggle serviceAll, or by default send serviceAll a
 * screenshot request. The service modes ask AppUtils.isServiceRunning only to pick the toast text,
 * then call startService or stopService in any case. When enabled it aborts the broadcast after
 * whichever mode ran, and every failure is swallowed.
 */
package com.seldetra.screenshotultimatepro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class listenerEmptyCameraButton extends BroadcastReceiver {

	Prefs settings;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
	
			settings = new Prefs(context);
			if(settings.getBoolean("sett_buttoncamera_enable", false)) {
			
				try {
				
					String sett_buttoncamera_onclickeddo = settings.getString("sett_buttoncamera_onclickeddo", "screenshot");
		    		// Any value other than the three service modes, including the default
		    		// "screenshot", falls through to the screenshot branch.
		    		if(sett_buttoncamera_onclickeddo.equals("startservice")) {	
		    			
						// The state is read before startService, so the toast tells whether the
						// service was already running; startService is called either way.
						boolean running = AppUtils.isServiceRunning(context);
	            			
	        			Intent i = new Intent(context, serviceAll.class);
						
						try {
							if(running) {
								Toast.makeText(context, context.getString(R.string.app_name)+": " + context.getString(R.string.already_running), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, context.getString(R.string.app_name)+": " + context.getString(R.string.started), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {}	
	            			
						try {
							context.startService(i);
						} catch (Exception e) {}
	        		
					} else if(sett_buttoncamera_onclickeddo.equals("stopservice")) {	
	            			
		    			// When nothing is running the toast says already stopped, but stopService
		    			// is still called.
		    			boolean running = AppUtils.isServiceRunning(context);
						
	        			Intent i = new Intent(context, serviceAll.class);
						
						try {
							if(!running) {
								Toast.makeText(context, context.getString(R.string.app_name)+": " + context.getString(R.string.already_stopped), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, context.getString(R.string.app_name)+": " + context.getString(R.string.stopped), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {}
						
						try {
							context.stopService(i);
						} catch (Exception e) {}
		        		
	    			} else if(sett_buttoncamera_onclickeddo.equals("switchservice")) {	
	    			
		    			// Toggle: the running state chooses between the stop and start paths
		    			// below.
		    			if(AppUtils.isServiceRunning(context)) {
		    				// stop
	            			boolean running = AppUtils.isServiceRunning(context);
		    			
		    				Intent i = new Intent(context, serviceAll.class);
							
							try {
								if(!running) {
									Toast.makeText(context, context.getString(R.string.app_name)+": " + context.getString(R.string.already_stopped), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, context.getString(R.string.app_name)+": " + context.getString(R.string.stopped), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {}
							
							try {
								context.stopService(i);
							} catch (Exception e) {}
							
		    			} else {
		    				// start
		    				boolean running = AppUtils.isServiceRunning(context);
	            			
	            			Intent i = new Intent(context, serviceAll.class);
							
							try {
								if(running) {
									Toast.makeText(context, context.getString(R.string.app_name)+": " + context.getString(R.string.already_running), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, context.getString(R.string.app_name)+": " + context.getString(R.string.started), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {}
							
							try {
								context.startService(i);
							} catch (Exception e) {}
	        		
		    			}
		    			
	    			} else { // screenshot
	    			
						// The extras req_from, when and type describe the request to serviceAll,
						// naming this receiver as the source of a normal take.
						Intent i = new Intent(context, serviceAll.class);
						i.putExtra("req_from", "buttoncamera");
						i.putExtra("when", "normal");
						i.putExtra("type", "take");
						
						// Unlike the other modes this call has no try of its own, so a failure
						// ends the mode handling at the surrounding catch; the abort below still
						// runs.
						context.startService(i);
						
	    			}
				} catch (Exception e) {}
				
				try {
					// Runs after every mode, including failed ones, so receivers of lower priority
					// do not get an ordered broadcast.
					abortBroadcast();
				} catch (Exception e) {}
			
			}

		} catch (Exception e) {}
		
	}
	
}
