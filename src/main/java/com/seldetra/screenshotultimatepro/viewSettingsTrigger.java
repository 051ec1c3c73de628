/*
 * Builds a scrolling screen of screenshot trigger options and turns each on or off for the
 * background service. onCreate starts and binds serviceAll, themes the window, then appends
 * sections in a fixed order; the first thirteen pair an enable checkbox with a settings button,
 * and the last four have only the button. Each checkbox writes a "sett_<name>_enable" flag to
 * Prefs, calls the matching update method on the bound service when it is connected, and enables
 * or disables its button. Every settings button opens viewSettingsTriggerAll with a
 * "_settings_type" extra. serviceConnection fills the shared service field asynchronously, and
 * onDestroy releases helpers and unbinds.
 */
package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

public class viewSettingsTrigger extends Activity {
	/**
	 * Created in onCreate only when still null, and cleared and nulled again in onDestroy.
	 */
	StartMessage startMessage;
	Prefs settings;

	/**
	 * Produces every view on the screen; its separator, text, checkbox and weighted-button helpers
	 * are called for each section.
	 */
	ViewFactory viewFactory = new ViewFactory();
	/**
	 * Builds the "don't show again" dialogs, and its dontShowAgainBox is read in their Continue
	 * handlers. The factory must therefore be the one that built the dialog being answered, and it
	 * must stay alive until onDestroy releases it.
	 */
	FastEditDialogs dialogFactory = new FastEditDialogs();
	
	/**
	 * Each settings button's enabled state mirrors the stored enable flag of its section. It
	 * starts from the flag at creation and is then kept in step by the checkbox listener, which
	 * reads these fields.
	 */
	Button overlayButton;
	Button folderButton;
	Button shakeButton;
	Button serviceIconButton;
	Button audioButton;
	Button powerButton;
	Button intentButton;
	Button intervalButton;
	Button cronjobButton;
	Button webserverButton;
	Button lightButton;
	Button proximityButton;
	Button cameraButton;
	Button longClickButton;
	Button shortcutButton;
	Button widgetButton;
	Button appButton;
	
	/**
	 * Stays null until onServiceConnected runs and becomes null again on disconnect. Every
	 * checkbox handler checks it first, so a toggle made before binding completes is only saved to
	 * Prefs and no update call is made.
	 */
	serviceAll service = null;
	AlertDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize our settings
		settings = new Prefs(this);
		if (startMessage==null) { startMessage = new StartMessage(this); }

		// A stored theme resource id of -1 means no theme was chosen, so the default is kept.
		// setTheme must run before setContentView to affect the inflated views, and both Exception
		// and Error are swallowed so a bad stored id leaves the default theme.
		if (settings.getInt("sett_theme", -1)!=-1) { try { setTheme(settings.getInt("sett_theme", -1)); } catch (Exception e) { } catch (Error e) { } }

		// remove title
		if (Build.VERSION.SDK_INT < 11) { try { requestWindowFeature(Window.FEATURE_NO_TITLE); } catch (Exception e) { } } else { try { setTitle(R.string.trigger_methods); } catch (Exception e) { } }	
		
		// start the service
		if (!AppUtils.isServiceRunning(this)) { try { startService(new Intent(this, serviceAll.class)); } catch (Exception e) { } }
		// BIND_AUTO_CREATE creates the service if needed. The reference arrives later through
		// serviceConnection, so service is still null for the rest of onCreate.
		try { bindService(new Intent(this, serviceAll.class), serviceConnection, Context.BIND_AUTO_CREATE); } catch (Exception e) { }
		
		// the layout
		setContentView(R.layout.activity_empty_scroll);
		
		// Every section is appended to this container in code order, so the screen order is
		// exactly the order of the blocks below.
		LinearLayout ll = (LinearLayout)findViewById(R.id.llEmpty);
		
		// Each section is added as heading, explanation text, then a checkbox whose initial state
		// is the stored flag, defaulting to false, followed by its settings button.
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.overlay_button)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.overlay_button_whatisit)));
		CheckBox checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_overlay_button_trigger), settings.getBoolean("sett_overlaybutton_enable", false));
		ll.addView(checkbox);
		// Setting an initial state through createCheckBox before this listener is attached means
		// that state is not echoed back as a change. The listener only runs on later toggles.
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// The new state is saved whether or not the service is bound yet, so the choice
				// persists across restarts of this screen.
				settings.setBoolean("sett_overlaybutton_enable", isChecked);
				
				// start or stop
				if (service!=null) { service.updateOverlayButtonTrigger(); }
				
				// enable or disable menu
				overlayButton.setEnabled(isChecked);
			}
		});
		// The button is assigned after the listener above was attached. This is fine because the
		// listener only fires on a user toggle, and by then the button exists.
		overlayButton = viewFactory.createWeightedButton(this);
		overlayButton.setText(R.string.settings);
		overlayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					// This value tells the shared viewSettingsTriggerAll which trigger's options
					// to show. The values do not always match the pref key names, for example
					// "buttoncamera" and "buttonlongclicksearch".
					intent.putExtra("_settings_type", "overlaybutton");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(overlayButton);
		// The button starts disabled unless the same flag the checkbox reads is already true.
		overlayButton.setEnabled(settings.getBoolean("sett_overlaybutton_enable", false));
			
		
		ll.addView(viewFactory.createSpacerTextView(this));
		// Folder listener section, built like the overlay section with key
		// "sett_folderlistener_enable" and type "folderlistener".
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.folder_listener)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.folder_listener_txt_whatisit)));
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_folder_listener_trigger), settings.getBoolean("sett_folderlistener_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				settings.setBoolean("sett_folderlistener_enable", isChecked);
				
				// start or stop it
				if (service!=null) { service.updateFolderListenerTrigger(); }
				
				// enable or disable menu
				folderButton.setEnabled(isChecked);
			}
		});
		folderButton = viewFactory.createWeightedButton(this);
		folderButton.setText(R.string.settings);
		folderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "folderlistener");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(folderButton);
		folderButton.setEnabled(settings.getBoolean("sett_folderlistener_enable", false));
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		// The shake section checks for an accelerometer before it lets the trigger turn on.
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.shake)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.shake_txt_whatisit)));
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_shake_trigger), settings.getBoolean("sett_shake_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// The hardware check runs only when enabling; disabling always goes straight to
				// saving false.
				if (isChecked==true) {
					boolean validSensor = false;
					// A null default accelerometer means none is present. Any exception also
					// leaves validSensor false, so an error counts as no sensor.
					try { if (((SensorManager)getSystemService(SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER)==null) { } else { validSensor=true; } } catch (Exception e) { }
					
					if (validSensor==false) {
						// With no sensor, an alert is shown and the box is unchecked.
						// setChecked(false) re-enters this listener with isChecked false, which
						// saves false, updates the service and disables the button, and then
						// return stops the outer true call from saving. If showAlert throws, the
						// return is skipped and true is saved anyway.
						try { AppUtils.showAlert(viewSettingsTrigger.this, getString(R.string.warning), getString(R.string.no_valid_sensor_txt)); buttonView.setChecked(false); return; } catch (Exception e) { }
					} 
				}
				
				settings.setBoolean("sett_shake_enable", isChecked);
				
				// start or stop
				if (service!=null) { service.updateShakeTrigger(); }
				
				// enable or disable menu
				shakeButton.setEnabled(isChecked);
			}
		});
		shakeButton = viewFactory.createWeightedButton(this);
		shakeButton.setText(R.string.settings);
		shakeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "shake");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(shakeButton);
		shakeButton.setEnabled(settings.getBoolean("sett_shake_enable", false));
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.notification_icon_click)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.notification_icon_click_txt_whatisit)));
		// The notification icon click trigger has no hardware check and is saved directly.
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_service_icon_click_trigger), settings.getBoolean("sett_serviceiconclick_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setBoolean("sett_serviceiconclick_enable", isChecked);
				
				// start or stop
				if (service!=null) { service.updateServiceIconClickTrigger(); }
				
				// enable or disable menu
				serviceIconButton.setEnabled(isChecked);
			}
		});
		serviceIconButton = viewFactory.createWeightedButton(this);
		serviceIconButton.setText(R.string.settings);
		serviceIconButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "serviceiconclick");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(serviceIconButton);
		serviceIconButton.setEnabled(settings.getBoolean("sett_serviceiconclick_enable", false));
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.audio)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.audio_txt_whatisit)));
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_audio_trigger), settings.getBoolean("sett_audio_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The audio section checks for a microphone instead of a sensor, through the
				// package manager.
				if (isChecked==true) {
					boolean validSensor = false;
					// Below API 8 the FEATURE_MICROPHONE check is not made and a microphone is
					// assumed. On API 8 and up the device must report the feature, otherwise the
					// alert-and-uncheck path below runs as for shake.
					try { if (Build.VERSION.SDK_INT < 8 || getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) { validSensor=true; } } catch (Exception e) { }
					
					if (validSensor==false) {
						try { AppUtils.showAlert(viewSettingsTrigger.this, getString(R.string.warning), getString(R.string.no_valid_sensor_txt)); buttonView.setChecked(false); return; } catch (Exception e) { }
					} 
				}
				
				settings.setBoolean("sett_audio_enable", isChecked);
				
				// start or stop
				if (service!=null) { service.updateAudioTrigger(); }
				
				// enable or disable menu
				audioButton.setEnabled(isChecked);
			}
		});
		audioButton = viewFactory.createWeightedButton(this);
		audioButton.setText(R.string.settings);
		audioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "audio");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(audioButton);
		audioButton.setEnabled(settings.getBoolean("sett_audio_enable", false));
		
				
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.power)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.power_txt_whatisit)));
		// The power connect/disconnect trigger is toggled without any hardware check.
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_power_connect_disconnect_trigger), settings.getBoolean("sett_power_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				settings.setBoolean("sett_power_enable", isChecked);
				
				// start or stop
				if (service!=null) { service.updatePowerTrigger(); }
				
				// enable or disable menu
				powerButton.setEnabled(isChecked);
			}
		});
		powerButton = viewFactory.createWeightedButton(this);
		powerButton.setText(R.string.settings);
		powerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "power");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(powerButton);
		powerButton.setEnabled(settings.getBoolean("sett_power_enable", false));
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.intent)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.intent_txt_whatisit)));
		// The intent trigger is toggled without any hardware check.
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_intent_trigger), settings.getBoolean("sett_intent_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				settings.setBoolean("sett_intent_enable", isChecked);

				// start or stop
				if (service!=null) { service.updateIntentTrigger(); }
				
				// enable or disable menu
				intentButton.setEnabled(isChecked);
			}
		});
		intentButton = viewFactory.createWeightedButton(this);
		intentButton.setText(R.string.settings);
		intentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "intent");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(intentButton);
		intentButton.setEnabled(settings.getBoolean("sett_intent_enable", false));
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.interval)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.interval_txt_whatisit)));
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_interval_trigger), settings.getBoolean("sett_interval_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// The interval trigger is saved and pushed to the service before the warning
				// dialog, so the warning never blocks the change itself.
				settings.setBoolean("sett_interval_enable", isChecked);
				
				// start or stop
				if (service!=null) { service.updateIntervalTrigger(); }
				
				// enable or disable menu
				intervalButton.setEnabled(isChecked);
				
				// show the message
				if (isChecked==true) {
					try {
					// The warning appears on every enable until the user ticks "don't show again"
					// and presses Continue. Any other way of closing it leaves this flag false, so
					// it shows again on the next enable.
					if (settings.getBoolean("mssg_triggerintervalseft43", false)==false) {
						// ask the user
						AlertDialog.Builder builder = dialogFactory.createMessageDialog(viewSettingsTrigger.this, getString(R.string.warning), getString(R.string.remember_takes_ss_on_times));

						// ok button
						builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface d, int a ) {
								// The stored flag takes the checkbox state of the dialog that
								// dialogFactory built last. If it is unticked, false is written
								// and the warning keeps appearing.
								boolean dontShowAgain = dialogFactory.dontShowAgainBox.isChecked();
								settings.setBoolean("mssg_triggerintervalseft43", dontShowAgain);
							}
						});
						
						builder.show();
					}
					} catch (Exception e) { }
				}
			}
		});
		intervalButton = viewFactory.createWeightedButton(this);
		intervalButton.setText(R.string.settings);
		intervalButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "interval");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(intervalButton);
		intervalButton.setEnabled(settings.getBoolean("sett_interval_enable", false));
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.cronjob)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.cronjob_txt_whatisit)));
		// The cronjob section has the same flow as interval, but its warning uses its own key, so
		// silencing one warning leaves the other active.
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_cronjob_trigger), settings.getBoolean("sett_cronjob_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				settings.setBoolean("sett_cronjob_enable", isChecked);
				
				// start or stop
				if (service!=null) { service.updateCronjobTrigger(); }
				
				// enable or disable menu
				cronjobButton.setEnabled(isChecked);
				
				// show the message
				if (isChecked==true) {
					try {
					// The cronjob warning has its own flag key, separate from the interval key,
					// even though both show the same text.
					if (settings.getBoolean("mssg_triggercronjobew4tg", false)==false) {
						// ask the user
						AlertDialog.Builder builder = dialogFactory.createMessageDialog(viewSettingsTrigger.this, getString(R.string.warning), getString(R.string.remember_takes_ss_on_times));

						// ok button
						builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface d, int a ) {
								boolean dontShowAgain = dialogFactory.dontShowAgainBox.isChecked();
								settings.setBoolean("mssg_triggercronjobew4tg", dontShowAgain);
							}
						});
						
						builder.show();
					}
					} catch (Exception e) { }
				}
			}
		});
		cronjobButton = viewFactory.createWeightedButton(this);
		cronjobButton.setText(R.string.settings);
		cronjobButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "cronjob");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(cronjobButton);
		cronjobButton.setEnabled(settings.getBoolean("sett_cronjob_enable", false));
		
		
		ll.addView(viewFactory.createSpacerTextView(this));		
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.webserver)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.webserver_txt_whatisit)));
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_webserver), settings.getBoolean("sett_webserver_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// The whole handler is inside one try. The save, service update and button change
				// happen first, so a failure while building the address text only skips the alert.
				try {
				settings.setBoolean("sett_webserver_enable", isChecked);
					
				// start or stop
				if (service!=null) { service.updateWebserverTrigger(); }
				
				// enable or disable menu
				webserverButton.setEnabled(isChecked);
				
				if (isChecked==true) {
					// This fallback is shown when there is no Wi-Fi address.
					String ipAddress = getString(R.string.not_connected);
					if(AppUtils.getWifiIpAddress(viewSettingsTrigger.this) != null){ ipAddress = "http://" + AppUtils.getWifiIpAddress(viewSettingsTrigger.this).getHostAddress() + ":" + settings.getInt("sett_webserver_port", 8080) + "/"; }
					// This list of local addresses is appended to the message as returned, after
					// the Wi-Fi URL.
					String ipAllAddresses = AppUtils.getLocalIpAddresses();
						
					// show alert bubble
					String message = "";
						
					// message
					message += getString(R.string.url) + ":\n\n";
					// The message is laid out as a URL label, the Wi-Fi URL or the not-connected
					// text, an "or use one of the following" line, then the address list, with
					// blank lines between them.
					message += ipAddress + "\n\n";
					message += getString(R.string.or_use_one_of_the_following) + ":\n\n";
					message +=  ipAllAddresses;
					
					// The alert only appears on enabling, so the user sees where to reach the
					// server right after turning it on.
					AppUtils.showAlert(viewSettingsTrigger.this, getString(R.string.information), message);
				}
				} catch (Exception e) { }
			}
		});
		webserverButton = viewFactory.createWeightedButton(this);
		webserverButton.setText(R.string.settings);
		webserverButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "webserver");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(webserverButton);
		webserverButton.setEnabled(settings.getBoolean("sett_webserver_enable", false));
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.light)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.light_txt_whatisit)));
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_light_trigger), settings.getBoolean("sett_light_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if (isChecked==true) {
					boolean validSensor = false;
					// The light trigger needs a default light sensor, and a missing one or an
					// exception counts as unavailable.
					try { if (((SensorManager)getSystemService(SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_LIGHT)==null) { } else { validSensor=true; } } catch (Exception e) { }
					
					if (validSensor==false) {
						// This is the same alert, uncheck and return path as shake, so the
						// re-entered listener saves false and disables lightButton.
						try { AppUtils.showAlert(viewSettingsTrigger.this, getString(R.string.warning), getString(R.string.no_valid_sensor_txt)); buttonView.setChecked(false); return; } catch (Exception e) { }
					} 
				}

				settings.setBoolean("sett_light_enable", isChecked);

				// start or stop
				if (service!=null) { service.updateLightTrigger(); }
				
				// enable or disable menu
				lightButton.setEnabled(isChecked);
			}
		});
		lightButton = viewFactory.createWeightedButton(this);
		lightButton.setText(R.string.settings);
		lightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "light");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(lightButton);
		lightButton.setEnabled(settings.getBoolean("sett_light_enable", false));
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.proximity)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.proximity_txt_whatisit)));
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_proximity_trigger), settings.getBoolean("sett_proximity_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if (isChecked==true) {
					boolean validSensor = false;
					// The proximity trigger needs a default proximity sensor and is checked like
					// the light sensor.
					try { if (((SensorManager)getSystemService(SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_PROXIMITY)==null) { } else { validSensor=true; } } catch (Exception e) { }
					
					if (validSensor==false) {
						// The uncheck re-enters this listener with false, which saves false and
						// disables proximityButton before return skips the true save.
						try { AppUtils.showAlert(viewSettingsTrigger.this, getString(R.string.warning), getString(R.string.no_valid_sensor_txt)); buttonView.setChecked(false); return; } catch (Exception e) { }
					} 
				}

				settings.setBoolean("sett_proximity_enable", isChecked);

				// start or stop
				if (service!=null) { service.updateProximityTrigger(); }
				
				// enable or disable menu
				proximityButton.setEnabled(isChecked);
			}
		});
		proximityButton = viewFactory.createWeightedButton(this);
		proximityButton.setText(R.string.settings);
		proximityButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "proximity");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(proximityButton);
		proximityButton.setEnabled(settings.getBoolean("sett_proximity_enable", false));
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.camera_button)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.camera_button_txt_whatisit)));
		// The camera button section reads and writes "sett_buttoncamera_enable", and its settings
		// type is "buttoncamera".
		checkbox = viewFactory.createCheckBox(this, getString(R.string.enable_camera_button_trigger), settings.getBoolean("sett_buttoncamera_enable", false));
		ll.addView(checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				settings.setBoolean("sett_buttoncamera_enable", isChecked);
				
				// start or stop
				if (service!=null) { service.updateCameraButtonTrigger(); }
				
				// enable or disable menu
				cameraButton.setEnabled(isChecked);
			}
		});
		cameraButton = viewFactory.createWeightedButton(this);
		cameraButton.setText(R.string.settings);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "buttoncamera");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(cameraButton);
		cameraButton.setEnabled(settings.getBoolean("sett_buttoncamera_enable", false));
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.long_click_search_button)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.long_click_search_txt_whatisit)));
		// This section and the three after it have no enable checkbox, so their settings buttons
		// are never disabled here.
		longClickButton = viewFactory.createWeightedButton(this);
		longClickButton.setText(R.string.settings);
		longClickButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "buttonlongclicksearch");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(longClickButton);
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		// The custom shortcut section has a settings button only, opened with type
		// "customshortcut".
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.custom_shortcut)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.custom_shortcut_txt_whatisit)));
		shortcutButton = viewFactory.createWeightedButton(this);
		shortcutButton.setText(R.string.settings);
		shortcutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "customshortcut");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(shortcutButton);	
		
		
		ll.addView(viewFactory.createSpacerTextView(this));
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.widget_button)));
		// Only this explanation line is guarded, so if creating it fails the widget section still
		// gets its heading and button, without the description.
		try { ll.addView(viewFactory.createTextView(this, getString(R.string.widget_txt_whatisit))); } catch (Exception e) { }
		widgetButton = viewFactory.createWeightedButton(this);
		widgetButton.setText(R.string.settings);
		widgetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "widgetbutton");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(widgetButton);
		
		ll.addView(viewFactory.createSpacerTextView(this));
		// The in-app button section is the last one added, so it sits at the bottom of the scroll
		// view.
		ll.addView(viewFactory.createSeparatorTextView(this, getString(R.string.button_inside_app)));
		ll.addView(viewFactory.createTextView(this, getString(R.string.button_inside_app_txt_whatisit)));
		appButton = viewFactory.createWeightedButton(this);
		appButton.setText(R.string.settings);
		appButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(viewSettingsTrigger.this, viewSettingsTriggerAll.class);
					intent.putExtra("_settings_type", "appbutton");
					startActivity(intent);
				} catch (Exception e) { }
			}
		});
		ll.addView(appButton);	
		
		
		
		
		// The intro message always starts with the general explanation and may get a warning added
		// below.
		String dialogMessage = getString(R.string.trigger_methods_explain_txt1);
		// The warning is added unless the stored "didtakessokint" value is exactly 2, and an unset
		// value reads as 0, so it is included. On API 14 and up the longer text about the hardware
		// button combination and other methods is added; below 14 only the shorter no-method text
		// is added. replacePlaceholders is applied to each of those strings before they are
		// joined.
		if (settings.getInt("didtakessokint", 0)!=2) {
			if (Build.VERSION.SDK_INT >= 14) {	
				dialogMessage += "\n\n" + getString(R.string.warning) + ":\n" + getString(R.string.running_android_ics_only_allow_hardware_button_combo) + " " + AppUtils.replacePlaceholders(this, getString(R.string.take_ss_on_ics)) + "\n\n" + AppUtils.replacePlaceholders(this, getString(R.string.take_ss_running_popup)) + "\n\n" + AppUtils.replacePlaceholders(this, getString(R.string.use_other_trigger_auto_detect)) + " " + AppUtils.replacePlaceholders(this, getString(R.string.doesnt_work_contact_email));
			} else {
				dialogMessage += "\n\n" + getString(R.string.warning) + ":\n" + AppUtils.replacePlaceholders(this, getString(R.string.no_ss_method_set_doesnt_work_trigger));
			}
		}
		
		// ask the user
		if (settings.getBoolean("mssg_settingstrigger3423t", false)==false) {
			AlertDialog.Builder builder = dialogFactory.createMessageDialog(viewSettingsTrigger.this, getString(R.string.information), dialogMessage);

			// ok button
			builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface d, int a ) {
					try {
						boolean dontShowAgain = dialogFactory.dontShowAgainBox.isChecked();
						// The flag is written from the checkbox on each Continue, so pressing it
						// with the box unticked stores false again.
						settings.setBoolean("mssg_settingstrigger3423t", dontShowAgain);
					} catch (Exception e) { }
				}
			});
			
			// A failed show is swallowed, so the screen still works without the intro dialog.
			try { builder.show(); } catch (Exception e) { }
		}
		
	}
	
	
	/**
	 * The binder returned by serviceAll is cast to ServiceBinder to get the service object.
	 * onServiceDisconnected resets the field to null so the handlers stop calling a dead service
	 * until a new connection arrives.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = ((ServiceBinder) binder).getService();
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Each release step has its own try, so one failure cannot skip the later steps or the
		// unbind, and super.onDestroy is always reached.
		try { dialogFactory.releaseResources(); } catch (Exception e) { } catch (Error e) { }
		try { dialogFactory = null; } catch (Exception e) { } catch (Error e) { }
		try { settings = null; } catch (Exception e) { } catch (Error e) { }
		// The start message helper is cleared before its reference is dropped. If it was never
		// created, the resulting exception is swallowed.
		try { startMessage.clearContext(); } catch (Exception e) { } catch (Error e) { }
		
		try { startMessage = null; } catch (Exception e) { } catch (Error e) { }		

		// The unbind is wrapped because it throws if bindService failed in onCreate. Unbinding
		// does not stop the service, since it was also started with startService.
		try { unbindService(serviceConnection); } catch (Exception e) { }

		super.onDestroy();
	}
		
	 

}
