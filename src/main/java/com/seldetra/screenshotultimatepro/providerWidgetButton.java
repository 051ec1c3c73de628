/*
 * Home-screen widget whose button sends a broadcast back to this same provider. onReceive then
 * reads sett_widgetbutton_onclickeddo and starts, stops or toggles serviceAll, or by default
 * starts serviceAll with a take request. Each start or stop is preceded by a toast that reflects
 * the state seen before the call. The lifecycle overrides only delegate to the superclass, and
 * options changes are ignored.
 */
package com.seldetra.screenshotultimatepro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

public class providerWidgetButton extends AppWidgetProvider {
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
     * Rebinds every instance of this provider, not only the ids passed in; a failure on one
     * instance skips just that one.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	try {	
	        // Get all ids
	        ComponentName thisWidget = new ComponentName(context, providerWidgetButton.class);
	        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

	        for (int widgetId : allWidgetIds) {
	            // A fresh RemoteViews per instance, holding only the click binding for widgimg.
	            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.bttn_widget_layout);
	            
	            try {
			        Intent intentClick = new Intent(context, providerWidgetButton.class);
			        intentClick.setAction("widgetbuttonclicked");
			        intentClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			        // With request code 0 and the same explicit intent, all instances share one
			        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest
			        // ones.
			        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
			        remoteViews.setOnClickPendingIntent(R.id.widgimg, pendingIntent);
					appWidgetManager.updateAppWidget(widgetId, remoteViews);
				} catch (Exception e) {
				}
	        }
    	} catch (Exception e) {
		}
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so the standard widget broadcasts still reach onUpdate
        // and the other callbacks; a null action throws and is caught, doing nothing.
        super.onReceive(context, intent);
        try {	
	        if (!intent.getAction().equals("widgetbuttonclicked")){ return; }
	        
	        String widgimg_onclicked_do = new Prefs(context).getString("sett_widgetbutton_onclickeddo", "screenshot");
	        
	        // The toast reports whether the service was already running, but startService is sent
	        // either way.
	        if (widgimg_onclicked_do.equals("startservice")) {
	        	//startservice, stopservice or switchservice
	        	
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

	        	
	        } else if (widgimg_onclicked_do.equals("stopservice")) {
				// Stop mirrors start: the toast depends on the prior state and stopService is
				// always sent.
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
				
	        } else if (widgimg_onclicked_do.equals("switchservice")) {

				// The outer check picks stop or start; the inner checks repeat it, so unless the
				// state changes between the calls the stopped or started toast is shown.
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

				
	        } else {
	        	//screenshot
				Intent mIntent = new Intent(context, serviceAll.class);
				// Any other value, including the default screenshot, starts serviceAll with these
				// three extras, marking a take request from the widget button.
				mIntent.putExtra("req_from", "widgetbutton");
				mIntent.putExtra("when", "normal");
				mIntent.putExtra("type", "take");
				context.startService(mIntent);
			
	        }
        	
        } catch (Exception e) {
        }		
    }

}
