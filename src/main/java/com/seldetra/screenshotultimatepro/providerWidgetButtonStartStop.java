/*
 * Start/stop toggle widget. updateWidgets builds one view with an on/off label and binds the
 * image, label and layout to a broadcast back to this provider, then applies it to every instance.
 * onReceive stops serviceAll when it is running and starts it otherwise, with a toast, but does
 * not redraw the label itself. updateWidgets is public and static and takes -1 to query the
 * service, or 0 or 1 to show off or on.
 */
package com.seldetra.screenshotultimatepro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

public class providerWidgetButtonStartStop extends AppWidgetProvider {
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

	}
	
    /**
     * Ignores the passed ids and redraws every instance from the current service state.
     */
    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	try {
    		updateWidgets(context, -1);
        } catch (Exception e) {
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        try {	
	        // Only the action set in updateWidgets is handled; a null action throws and is caught.
	        if (!intent.getAction().equals("widgetbuttonstartstopclicked")){ return; }
	        
			// The inner check repeats the outer one, so unless the state changes between calls the
			// toast says stopped before a stop and started before a start.
			if (AppUtils.isServiceRunning(context)) {
				if (AppUtils.isServiceRunning(context)) {
					try {
					    Toast.makeText(context, context.getString(R.string.app_name) + ": " + context.getString(R.string.stopped),  Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				} else {
					try {
					    Toast.makeText(context, context.getString(R.string.app_name) + ": " + context.getString(R.string.already_stopped),  Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				try {
					Intent mIntent = new Intent(context, serviceAll.class);
					context.stopService(mIntent);
				} catch (Exception e) {
				}
			} else {
				if (AppUtils.isServiceRunning(context)) {
					try {
					    Toast.makeText(context, context.getString(R.string.app_name) + ": " + context.getString(R.string.already_running),  Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				} else {
					try {
					    Toast.makeText(context, context.getString(R.string.app_name) + ": " + context.getString(R.string.started),  Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				try {
					Intent mIntent = new Intent(context, serviceAll.class);
					context.startService(mIntent);
				} catch (Exception e) {
				}
			}
	        
        } catch (Exception e) {
        }		
    }

    
	public static void updateWidgets(Context context, int toggleState) {
		try {
			// get widget manager
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget = new ComponentName(context, providerWidgetButtonStartStop.class);
			
			// and update every one of them!
			RemoteViews defaultView = new RemoteViews(context.getPackageName(), R.layout.bttn_widget_startstop_layout);
	
		    String stateText = "...";
			// Any toggleState other than -1, 0 or 1 leaves the label as "...".
			switch (toggleState) {
		        case -1:
					if (AppUtils.isServiceRunning(context)) {
		    			stateText = context.getString(R.string.on);
		    		} else {
		    			stateText = context.getString(R.string.off);
		    		}
		            break;
		        case 0:
	    			stateText = context.getString(R.string.off);
		            break;
		        case 1:
	    			stateText = context.getString(R.string.on);
		            break;
		    }
	    	
		    defaultView.setTextViewText(R.id.text1, stateText.toLowerCase());
		    
		    try {
		    	Intent clickBroadcast = new Intent(context, providerWidgetButtonStartStop.class);
				clickBroadcast.setAction("widgetbuttonstartstopclicked");
				// One PendingIntent with request code 0 and no extras serves all three views and
				// every instance.
				PendingIntent pendingClickBroadcast = PendingIntent.getBroadcast(context, 0, clickBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
				defaultView.setOnClickPendingIntent(R.id.widgimgstartstop, pendingClickBroadcast);
				defaultView.setOnClickPendingIntent(R.id.text1, pendingClickBroadcast);
				defaultView.setOnClickPendingIntent(R.id.rellayoutwss1, pendingClickBroadcast);
		     } catch (Exception e) {
		    	 // If binding fails the view is still applied, without click handling.
		    	 Log.e("err","err2e",e);
		    }
		    
			// The same RemoteViews object is pushed to every instance.
			int[] allWidgets = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int widgetId:allWidgets) {
				appWidgetManager.updateAppWidget(widgetId, defaultView);
			}
	
		} catch (Exception e) {
	
	    }
			
	}

}
