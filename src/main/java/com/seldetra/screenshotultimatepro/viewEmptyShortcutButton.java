/*
 * Plays two roles in one activity. When a launcher asks for a shortcut with
 * ACTION_CREATE_SHORTCUT, it returns a result describing a shortcut whose target is this same
 * class with "type"="take" extras. When that shortcut is later tapped, the activity is launched
 * again with those extras and reads "sett_customshortcut_onclickeddo". It then either asks
 * serviceAll for a screenshot or starts, stops or toggles serviceAll with a toast for the outcome.
 * Either path ends with finish.
 */
package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class viewEmptyShortcutButton extends Activity {
	Prefs settings;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
			Intent launchIntent = getIntent();
			// The action tells the two launches apart: shortcut creation versus a tap on a
			// shortcut made earlier.
			if (Intent.ACTION_CREATE_SHORTCUT.equals(launchIntent.getAction())) {
				//Create the shortcut intent and set it's action
				try {
					Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
				    // Pointing at this class means a tap reopens this activity and lands in the
				    // else branch below.
				    shortcutIntent.setClassName(this, this.getClass().getName());
				    shortcutIntent.putExtra("req_from", "customshortcut");
			        shortcutIntent.putExtra("when", "normal");
			        shortcutIntent.putExtra("type", "take");
				    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 
				    //Create the container intent 
				    Intent intent = new Intent();
				    //Set the shortcut intent
				    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				    //Set the name of the shortcut
				    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.take_screenshot));
				    //Set the shortcut icon
				    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher_take));
				    //Add any flags that may be needed. 
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    // The container carries the target intent, name and icon back to the launcher;
				    // if building it throws, no result is set and the caller gets Android's
				    // default RESULT_CANCELED.
				    setResult(RESULT_OK,intent);	
				} catch (Exception e) {
					Log.e("setupShortcut","setupShortcut1", e);
				}
				finish();
			} else {
				try {
					// getStringExtra gives null when "type" is absent, so a launch without it
					// throws here and drops to the catch, skipping every action but still reaching
					// finish.
					if (launchIntent.getStringExtra("type").equals("take")) {
						settings = new Prefs(viewEmptyShortcutButton.this);
						
						String onclick = settings.getString("sett_customshortcut_onclickeddo", "screenshot");
						
						// As in the search-button handler, any value other than the three exact
						// service keywords, including the default, takes a screenshot.
						if (!onclick.equals("startservice") && !onclick.equals("stopservice") && !onclick.equals("switchservice")) {
							// take a screenshot (any other value)
							
					    	Intent intent = new Intent(this, serviceAll.class);
					        // The source tag is copied from the shortcut intent, which is
					        // "customshortcut" for shortcuts built above.
					        intent.putExtra("req_from", launchIntent.getStringExtra("req_from"));
					        intent.putExtra("when", "normal");
					        intent.putExtra("type", "take");
					        startService(intent);
					    } else if (onclick.equals("startservice")) {
					    	// start service
					    	if (!AppUtils.isServiceRunning(this)) {
								try {
									// The running check precedes startService, so the toast
									// reflects the state before this tap.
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
									// Repeats the enclosing check, so on this path the "stopped"
									// toast is the one normally shown.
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
					}
				} catch (Exception e) {}
				try {
					// Ends the shortcut-tap path whether an action ran or the catch above took
					// over.
					finish();
				} catch (Exception ex) {}
			}
        } catch(Exception e) {
        	Log.e("setupShortcut","setupShortcut3", e);
        }
    }
}
