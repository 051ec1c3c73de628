/*
 * Handles a tap on the service icon. When "sett_serviceiconclick_enable" is true it asks
 * serviceAll for a screenshot tagged "serviceiconclick"; otherwise it opens viewStart1 as a
 * launcher-style main entry. After either branch it finishes.
 */
package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class viewEmptyServiceButton extends Activity {
	Prefs settings;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
	        // Title removal must be requested before any content is set; this activity never sets
	        // content.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			settings = new Prefs(viewEmptyServiceButton.this);
	
			if (settings.getBoolean("sett_serviceiconclick_enable", false)==true) {
		    	try {
		            Intent intent = new Intent(this, serviceAll.class);
		            intent.putExtra("req_from", "serviceiconclick");
		            intent.putExtra("when", "normal");
		            intent.putExtra("type", "take");
		            startService(intent);
		        } catch(Exception e) {
		        }
		    } else {
		    	try {
		        	Intent i = new Intent(this, viewStart1.class); 
		        	i.setAction(Intent.ACTION_MAIN);
		        	i.addCategory(Intent.CATEGORY_LAUNCHER);
		        	startActivity(i);
		        } catch (Exception e) {
		        	Log.e("viewEmptyServiceButton","3", e);
		        }
		    }
            // Reached after either branch, since their own errors are caught; only a failure in
            // the window request or in Prefs skips it.
            finish();
        } catch(Exception e) {  }
    }
}
