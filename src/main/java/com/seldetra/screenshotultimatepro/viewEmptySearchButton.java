/*
 * Turns a search-button long press into one action picked by the
 * "sett_buttonlongclicksearch_onclickeddo" preference: ask serviceAll for a screenshot, or start,
 * stop or toggle serviceAll. For the service actions it first calls AppUtils.isServiceRunning to
 * pick a toast naming the app and the outcome, then issues the start or stop request. Failures are
 * swallowed by the surrounding try blocks, and the activity finishes once the action is sent.
 */
package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class viewEmptySearchButton extends Activity {
	Prefs settings;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		try {
			// If Prefs can't be built the method returns here, before finish, so the activity is
			// left open.
			settings = new Prefs(viewEmptySearchButton.this);
		} catch (Exception e) {
			return;
		}

		try {
			String onclick = settings.getString("sett_buttonlongclicksearch_onclickeddo", "screenshot");
			
			// The default "screenshot" and any unknown or misspelled value both fall into this
			// first branch, so only the three exact service keywords avoid a screenshot.
			if (!onclick.equals("startservice") && !onclick.equals("stopservice") && !onclick.equals("switchservice")) {
				// take a screenshot (any other value)

		    	Intent intent = new Intent(this, serviceAll.class);
		        // These extras tell serviceAll who asked (the search button), when ("normal") and
		        // what to do ("take").
		        intent.putExtra("req_from", "searchbutton");
		        intent.putExtra("when", "normal");
		        intent.putExtra("type", "take");
		        startService(intent);
		        
		    } else if (onclick.equals("startservice")) {
		    	// start service
		    	if (!AppUtils.isServiceRunning(this)) {
					try {
						// The running check is made before startService, so the toast reports the
						// state as it was before this press.
						Toast.makeText(this, getString(R.string.app_name)+": "+getString(R.string.started), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {}
				} else {
					try {
						Toast.makeText(this, getString(R.string.app_name)+": "+getString(R.string.already_running), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {}
				}
				try {
					startService(new Intent(this, serviceAll.class));
				} catch (Exception e) {}
		    	
		    } else if (onclick.equals("stopservice")) {
		    	// stop service
		    	if (AppUtils.isServiceRunning(this)) {
					try {
						Toast.makeText(this, this.getString(R.string.app_name)+": "+this.getString(R.string.stopped), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {}
				} else {
					try {
						Toast.makeText(this, this.getString(R.string.app_name)+": "+this.getString(R.string.already_stopped), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {}
				}
				
				try {
					stopService(new Intent(this, serviceAll.class));
				} catch (Exception e) {}
		        
		    } else {
		    	// switch service
				if (AppUtils.isServiceRunning(this)) {
					// stop
					if (AppUtils.isServiceRunning(this)) {
						// This inner check repeats the outer one, so on this path it normally
						// picks the "stopped" toast.
						try {
							Toast.makeText(this, this.getString(R.string.app_name)+": "+this.getString(R.string.stopped), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {}
					} else {
						try {
							Toast.makeText(this, this.getString(R.string.app_name)+": "+this.getString(R.string.already_stopped), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {}
					}
					
					try {
						stopService(new Intent(this, serviceAll.class));
					} catch (Exception e) {}
				} else {
					// start
					if (!AppUtils.isServiceRunning(this)) {
						try {
							Toast.makeText(this, getString(R.string.app_name)+": "+getString(R.string.started), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {}
					} else {
						try {
							Toast.makeText(this, getString(R.string.app_name)+": "+getString(R.string.already_running), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {}
					}
					try {
						startService(new Intent(this, serviceAll.class));
					} catch (Exception e) {}
				}
				
		    }
		} catch (Exception e) {}
		try {
			finish();
		} catch (Exception ex) {}
	}
}
