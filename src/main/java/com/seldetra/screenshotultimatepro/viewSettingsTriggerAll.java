/*
 * Builds, entirely in code, the settings page for one screenshot trigger, chosen by the
 * "_settings_type" string extra: overlay button, notification icon click, custom shortcut, search
 * long press, camera button, audio, proximity, light, shake, power, folder listener, intent,
 * interval, cron rule, web server, widget or in-app button. Each spinner, checkbox and seek bar
 * reads its starting state from Prefs and writes its key back as soon as it changes. Seek bars and
 * pickers also push the change to the bound service. Typed fields are saved only in onBackPressed,
 * after validateInput passes, and the service is then told to reload that trigger.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import it.sauronsoftware.cron4j.SchedulingPattern;
import it.sauronsoftware.cron4j.Predictor;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance shows one page, so only the widget fields of the page named by settingsType get
 * assigned; every other widget field stays null for the life of the activity. Code that runs on
 * any page, such as onBackPressed, relies on that and wraps access to other pages' fields in try
 * blocks.
 */
public class viewSettingsTriggerAll extends Activity {
	/**
	 * Builds every label, spinner, check box, seek bar, edit text and layout on the page; each
	 * factory call takes this activity as its context.
	 */
	ViewFactory viewFactory = new ViewFactory();
	/**
	 * Backs the folder and image browse dialogs; the pickers read its currentPath, fileList and
	 * filePaths after the dialog is built.
	 */
	FastEditDialogs dialogs = new FastEditDialogs();
	/**
	 * Stays null until onServiceConnected runs and returns to null on disconnect, so every push to
	 * the service checks for null first; a change made before binding completes is only written to
	 * Prefs.
	 */
	serviceAll service = null;
	/**
	 * Set from the intent extra in onCreate; when the extra is missing the empty string matches no
	 * page, so the screen stays empty and onBackPressed saves nothing page-specific.
	 */
	String settingsType = "";
	
	/**
	 * Preference store shared by all listeners; keys follow "sett_<trigger>_<option>", and the
	 * service is expected to read the same keys when it reloads a trigger.
	 */
	Prefs settings;
	/**
	 * Holds whichever browse dialog was shown last, folder picker or icon picker, so a cancel
	 * button or a file click can dismiss it; both pickers overwrite the same field.
	 */
	AlertDialog pickerDialog = null;
	
	// spinner labels and the values stored for them
	String[] overlayTypeNames = {"Icon", "Button", "Custom icon"};
	/**
	 * Matched to overlayTypeNames by index: the label at position i stores the value at position
	 * i. Only the labels are replaced with localized text in onCreate, so both arrays must keep
	 * the same length and order.
	 */
	String[] overlayTypeValues = {"icon", "button", "customicon"};
	
	/**
	 * Replaced in onCreate by localized text; the English text here is just the starting value for
	 * the field.
	 */
	String[] longClickLabels = {"Nothing", "Disable overlay button", "Open app", "Stop service"};
	/**
	 * Stored under "sett_overlaybutton_longclick"; index 0, "nothing", is also the default
	 * restored when the key is unset.
	 */
	String[] longClickValues = {"nothing", "disable", "openapp", "stopservice"};
	/**
	 * Rebuilt from string resources in onCreate; it must stay parallel with powerTriggerValues.
	 */
	String[] powerTriggerLabels = {"Connect and Disconnect", "Only connect", "Only disconnect"};
	/**
	 * "conndisconn" at index 0 is the default the power page restores when "sett_power_triggeron"
	 * is unset.
	 */
	String[] powerTriggerValues = {"conndisconn", "connect", "disconnect"};
	
	/**
	 * Eighteen entries, rebuilt in onCreate with localized unit words but the same numbers and
	 * order, since the selection listeners map label position to timeoutSeconds position.
	 */
	String[] timeoutLabels = {"0 seconds", "1 second", "2 seconds", "3 seconds", "4 seconds", "5 seconds", "10 seconds", "15 seconds", "20 seconds",
			"25 seconds", "30 seconds", "45 seconds", "60 seconds", "90 seconds", "120 seconds", "180 seconds", "240 seconds", "300 seconds"};
	/**
	 * Delay in seconds stored under each "_timeout" key. For example, picking the label at index 6
	 * stores 10, and a stored 45 restores the spinner to index 11. A stored number absent from
	 * this list selects nothing on restore and the spinner stays on its first entry.
	 */
	int[] timeoutSeconds = {0, 1, 2, 3, 4, 5, 10, 15, 20, 25, 30, 45, 60, 90, 120, 180, 240, 300};
	
	/**
	 * Localized in onCreate; the three "Android" entries are built by prefixing the word to a
	 * translated noun.
	 */
	String[] afterScreenshotLabels = {"Ask", "Edit", "Share", "Nothing (just save)", "Android viewer", "Android editor", "Android send"};
	/**
	 * Value saved under each "_doafter" key; for example the fifth label stores "androidviewer".
	 * Most pages restore "ask" when the key is unset, the intent page restores "nothing".
	 */
	String[] afterScreenshotValues = {"ask", "edit", "share", "nothing", "androidviewer", "androideditor", "androidsend"};
	
	/**
	 * Action list for triggers that can do more than take a screenshot; only the "screenshot"
	 * choice shows the screenshot options layout of that page.
	 */
	String[] onClickLabels = {"Take screenshot", "Start service", "Stop service", "Switch service"};
	/**
	 * Saved under each "_onclickeddo" key; "screenshot", at index 0, is the default on every page
	 * that uses this list.
	 */
	String[] onClickValues = {"screenshot", "startservice", "stopservice", "switchservice"};
	
	/**
	 * Vertical container for the camera button's screenshot-only options; the action spinner hides
	 * or shows it as a whole.
	 */
	LinearLayout buttonCameraLayout;
	Spinner buttonCameraAction;
	CheckBox buttonCameraVibrate;
	CheckBox buttonCameraSound;
	CheckBox buttonCameraToast;
	Spinner buttonCameraAfter;
	CheckBox buttonCameraCountdown;
	TextView buttonCameraAfterLabel;
	TextView buttonCameraTimeoutLabel;
	Spinner buttonCameraTimeout;
	CheckBox buttonCameraStopService;
	
	/**
	 * Same grouping for the search button long press: a container layout plus its options, hidden
	 * unless the action is "screenshot".
	 */
	LinearLayout longClickSearchLayout;
	Spinner longClickSearchAction;
	CheckBox longClickSearchVibrate;
	CheckBox longClickSearchSound;
	CheckBox longClickSearchToast;
	Spinner longClickSearchAfter;
	CheckBox longClickSearchCountdown;
	TextView longClickSearchAfterLabel;
	TextView longClickSearchTimeoutLabel;
	Spinner longClickSearchTimeout;
	CheckBox longClickSearchStopService;
	
	/**
	 * Custom shortcut widgets; the layout holds every option below the action spinner.
	 */
	LinearLayout customShortcutLayout;
	Spinner customShortcutAction;
	CheckBox customShortcutVibrate;
	CheckBox customShortcutSound;
	CheckBox customShortcutToast;
	Spinner customShortcutAfter;
	CheckBox customShortcutCountdown;
	TextView customShortcutAfterLabel;
	TextView customShortcutTimeoutLabel;
	Spinner customShortcutTimeout;
	CheckBox customShortcutStopService;
	
	/**
	 * Sensor trigger pages (shake, light, proximity, audio) share one pattern: after-screenshot
	 * spinner, notification checkboxes, timeout, countdown and a threshold seek bar.
	 */
	CheckBox shakeVibrate;
	CheckBox shakeSound;
	CheckBox shakeToast;
	Spinner shakeAfter;
	CheckBox shakeCountdown;
	TextView shakeAfterLabel;
	TextView shakeTimeoutLabel;
	Spinner shakeTimeout;
	/**
	 * Seek bar progress is an offset from the detector's minimum; the stored value is progress
	 * plus that minimum.
	 */
	SeekBar shakeThreshold;
	TextView shakeThresholdLabel;
	
	CheckBox lightVibrate;
	CheckBox lightSound;
	CheckBox lightToast;
	Spinner lightAfter;
	CheckBox lightCountdown;
	TextView lightAfterLabel;
	TextView lightTimeoutLabel;
	Spinner lightTimeout;
	SeekBar lightThreshold;
	TextView lightThresholdLabel;
	
	CheckBox proximityVibrate;
	CheckBox proximitySound;
	CheckBox proximityToast;
	Spinner proximityAfter;
	CheckBox proximityCountdown;
	TextView proximityAfterLabel;
	TextView proximityTimeoutLabel;
	Spinner proximityTimeout;
	SeekBar proximityThreshold;
	TextView proximityThresholdLabel;
	
	CheckBox audioVibrate;
	CheckBox audioSound;
	CheckBox audioToast;
	Spinner audioAfter;
	CheckBox audioCountdown;
	TextView audioAfterLabel;
	TextView audioTimeoutLabel;
	Spinner audioTimeout;
	SeekBar audioThreshold;
	TextView audioThresholdLabel;
	
	CheckBox powerVibrate;
	CheckBox powerSound;
	CheckBox powerToast;
	Spinner powerAfter;
	CheckBox powerCountdown;
	TextView powerAfterLabel;
	TextView powerTimeoutLabel;
	Spinner powerTimeout;
	Spinner powerTriggerOn;
	/**
	 * Power page container; unlike the other sensor pages the power trigger has an action spinner
	 * that hides this layout.
	 */
	LinearLayout powerLayout;
	Spinner powerAction;
	
	CheckBox folderVibrate;
	CheckBox folderSound;
	CheckBox folderToast;
	Spinner folderAfter;
	TextView folderAfterLabel;
	/**
	 * Holds the watched folder path; its text is saved when leaving the page, even if the browse
	 * dialog already stored a value.
	 */
	EditText folderWatchDir;
	CheckBox folderCopyToDefault;
	CheckBox folderDeleteOriginal;
	CheckBox folderApplyAdjustments;
	
	CheckBox intentVibrate;
	CheckBox intentSound;
	CheckBox intentToast;
	Spinner intentAfter;
	CheckBox intentCountdown;
	TextView intentAfterLabel;
	TextView intentTimeoutLabel;
	TextView intentHelpLabel;
	Spinner intentTimeout;
	
	CheckBox intervalVibrate;
	CheckBox intervalSound;
	CheckBox intervalToast;
	/**
	 * Number field for the interval length in seconds; saved only on back press after
	 * validateInput accepts it.
	 */
	EditText intervalSeconds;
	CheckBox intervalCountdown;
	TextView intervalTimeoutLabel;
	TextView intervalTimeLabel;
	Spinner intervalTimeout;
	
	CheckBox cronjobVibrate;
	CheckBox cronjobSound;
	CheckBox cronjobToast;
	/**
	 * Cron rule text; validated with the cron4j parser before leaving, and replaced by a default
	 * rule when left empty.
	 */
	EditText cronjobRule;
	CheckBox cronjobCountdown;
	TextView cronjobRuleLabel;
	TextView cronjobTimeoutLabel;
	Spinner cronjobTimeout;
	
	CheckBox webserverVibrate;
	CheckBox webserverSound;
	CheckBox webserverToast;
	/**
	 * Port number field; onBackPressed parses it and checks whether the port is free before
	 * storing it.
	 */
	EditText webserverPort;
	TextView webserverPortLabel;
	EditText webserverUsername;
	EditText webserverPassword;
	TextView webserverUserLabel;
	TextView webserverPasswordLabel;
	CheckBox webserverEnableAuth;
	CheckBox webserverSaveToDefault;
	
	LinearLayout widgetLayout;
	Spinner widgetAction;
	CheckBox widgetVibrate;
	CheckBox widgetSound;
	CheckBox widgetToast;
	Spinner widgetAfter;
	CheckBox widgetCountdown;
	TextView widgetAfterLabel;
	TextView widgetTimeoutLabel;
	Spinner widgetTimeout;
	CheckBox widgetStopService;
	
	CheckBox appButtonVibrate;
	CheckBox appButtonSound;
	CheckBox appButtonToast;
	CheckBox appButtonHideApp;
	CheckBox appButtonCountdown;
	Spinner appButtonAfter;
	TextView appButtonAfterLabel;
	TextView appButtonTimeoutLabel;
	Spinner appButtonTimeout;
	
	CheckBox serviceIconClickVibrate;
	CheckBox serviceIconClickSound;
	CheckBox serviceIconClickToast;
	Spinner serviceIconClickAfter;
	CheckBox serviceIconClickCountdown;
	TextView serviceIconClickAfterLabel;
	TextView serviceIconClickTimeoutLabel;
	Spinner serviceIconClickTimeout;
	
	/**
	 * Path of the custom overlay image; visible only while the overlay type is "customicon".
	 */
	EditText overlayIconPath;
	Button overlayBrowseButton;
	
	Spinner overlayAfter;
	CheckBox overlayVibrate;
	CheckBox overlaySound;
	CheckBox overlayToast;
	CheckBox overlayCountdown;
	TextView overlayAfterLabel;
	TextView overlayTimeoutLabel;
	Spinner overlayTimeout;
	
	CheckBox overlayEnableMove;
	CheckBox overlayHideDuringScreenshot;
	/**
	 * Stores values 1 to 255, one more than the bar's 0 to 254 progress.
	 */
	SeekBar overlayTransparency;
	TextView overlayHintLabel;
	Spinner overlayLongClickAction;
	
	/**
	 * Builds the page named by the "_settings_type" extra. It first localizes the label arrays,
	 * applies the stored theme, reads the extra, starts and binds the service, inflates the empty
	 * scroll layout, then adds one page's widgets to it. Each widget is initialized from Prefs
	 * before its listener can write back, and spinner selections are restored by searching the
	 * values arrays for the stored value.
	 */
	@SuppressLint({"InlinedApi","NewApi"})
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass call comes first; theme, window feature and content view are set after it
		// but before any view is created.
		super.onCreate(savedInstanceState);
		
		// The label arrays are rebuilt here because getString needs the activity's resources,
		// which field initializers can't use safely; their order must match the value arrays.
		overlayTypeNames = new String[]{getString(R.string.icon), getString(R.string.button), getString(R.string.custom_icon)};
		longClickLabels = new String[]{getString(R.string.nothing), getString(R.string.disable_overlay_icon),
				getString(R.string.open_app), getString(R.string.stop_service)};
		powerTriggerLabels = new String[]{getString(R.string.connect_and_disconnect), getString(R.string.connect),
				getString(R.string.disconnect)};
		// Built as a number plus the translated unit; the number list must stay in step with
		// timeoutSeconds, otherwise a label would store the wrong delay.
		timeoutLabels = new String[]{"0 "+getString(R.string.seconds), "1 "+getString(R.string.second), "2 "+getString(R.string.seconds),
				"3 "+getString(R.string.seconds), "4 "+getString(R.string.seconds), "5 "+getString(R.string.seconds),
				"10 "+getString(R.string.seconds), "15 "+getString(R.string.seconds), "20 "+getString(R.string.seconds),
				"25 "+getString(R.string.seconds), "30 "+getString(R.string.seconds), "45 "+getString(R.string.seconds),
				"60 "+getString(R.string.seconds), "90 "+getString(R.string.seconds), "120 "+getString(R.string.seconds),
				"180 "+getString(R.string.seconds), "240 "+getString(R.string.seconds), "300 "+getString(R.string.seconds)};
		afterScreenshotLabels = new String[]{getString(R.string.ask), getString(R.string.edit), getString(R.string.share), getString(R.string.nothing),
				"Android "+getString(R.string.viewer), "Android "+getString(R.string.editor), "Android "+getString(R.string.send)};
		onClickLabels = new String[]{getString(R.string.take_screenshot), getString(R.string.start_service), getString(R.string.stop_service),
				getString(R.string.switch_service)};
		
		// Prefs is created before setTheme so the stored theme id can be read.
		settings = new Prefs(viewSettingsTriggerAll.this);
		// -1 marks "no theme saved"; any other stored id is applied. Both Exception and Error are
		// caught, so an id that fails to apply leaves the default theme in place.
		if (settings.getInt("sett_theme", -1)!=-1) {
			try {
				setTheme(settings.getInt("sett_theme", -1));
			} catch (Exception e) {
				
			} catch (Error e) {
				
			}
		}
		// Before Honeycomb the title bar is removed; requestWindowFeature must run before
		// setContentView or the platform throws. Newer versions keep the bar and each page sets
		// its title instead.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// getExtras returns null when the intent has no extras; the resulting exception is caught
		// and settingsType stays the empty string.
		try {
			settingsType = getIntent().getExtras().getString("_settings_type");
		} catch (Exception e) {
			
		}
		
		// The service is started explicitly when not already running so it keeps running after
		// this activity unbinds; the bind below then gives direct access to its update methods.
		if (!AppUtils.isServiceRunning(this)) {
			try {
				startService(new Intent(viewSettingsTriggerAll.this, serviceAll.class));
			} catch (Exception e) {}
		}
		// BIND_AUTO_CREATE creates the service if needed. The connection comes back
		// asynchronously, so service is still null while onCreate builds the page.
		try {bindService(new Intent(viewSettingsTriggerAll.this, serviceAll.class), serviceConnection, Service.BIND_AUTO_CREATE);} catch (Exception e) {}
		
		// activity_empty_scroll supplies the scrolling LinearLayout llEmpty that every page
		// appends to in order.
		setContentView(R.layout.activity_empty_scroll);
		LinearLayout outerLayout = (LinearLayout) findViewById(R.id.llEmpty);
			
			// All five container layouts are created on every page, but only the one belonging to
			// the current page is filled and added to outerLayout.
			widgetLayout = viewFactory.createVerticalLayout(this);
			powerLayout = viewFactory.createVerticalLayout(this);
			customShortcutLayout = viewFactory.createVerticalLayout(this);
			longClickSearchLayout = viewFactory.createVerticalLayout(this);
			buttonCameraLayout = viewFactory.createVerticalLayout(this);
			
			// overlay button
			if (settingsType.equals("overlaybutton")) {
				// setTitle is only called on Honeycomb and later, matching the title bar that was
				// removed on older versions.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.overlay_button);}catch(Exception e){}}
				
				// Overlay button page: after-screenshot action, notifications, timeout,
				// transparency, overlay type, custom icon path, long press action, moving and
				// hiding options, and a position reset.
				overlayAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				outerLayout.addView(overlayAfterLabel);
						
				overlayAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				outerLayout.addView(overlayAfter);
				// Finds the chosen label's index in afterScreenshotLabels and saves the value at
				// the same index; if the text matches no label, nothing is saved.
				overlayAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								// The selected view is assumed to be the TextView the spinner's
								// adapter creates for each item.
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_overlaybutton_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				// Restores the saved choice by value, not by label, so stored values survive a
				// change of language.
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_overlaybutton_doafter", "ask"))) {
						overlayAfter.setSelection(i);
						break;
					}
				}
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				// Default true for the overlay's vibrate, sound and toast options when the keys
				// are unset.
				overlayVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_overlaybutton_vibrate", true));
				outerLayout.addView(overlayVibrate);
				overlayVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_overlaybutton_vibrate", isChecked);
							}
						});
				
				overlaySound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_overlaybutton_sound", true));
				outerLayout.addView(overlaySound);
				overlaySound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_overlaybutton_sound", isChecked);
							}
						});
				
				overlayToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_overlaybutton_toast", true));
				outerLayout.addView(overlayToast);
				overlayToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_overlaybutton_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				// Timeout section: a delay in seconds before the screenshot, plus an optional
				// countdown display.
				overlayTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				outerLayout.addView(overlayTimeoutLabel);
				
				// Same label-to-seconds lookup as the other timeout spinners; the overlay page
				// restores 0 seconds when the key is unset.
				overlayTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				outerLayout.addView(overlayTimeout);
				overlayTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								// Linear search of up to 18 labels; the first equal label wins.
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_overlaybutton_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				// Compares each entry of timeoutSeconds with the stored int; the spinner keeps its
				// first entry when the stored number is not one of the listed values.
				for (int i=0; i<timeoutSeconds.length; i++) {
					if (timeoutSeconds[i]==settings.getInt("sett_overlaybutton_timeout", 0)) {
						overlayTimeout.setSelection(i);
						break;
					}
				}
				
				// Countdown is off by default for the overlay, unlike the notification-icon and
				// widget pages.
				overlayCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_overlaybutton_countdown", false));
				outerLayout.addView(overlayCountdown);
				overlayCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_overlaybutton_countdown", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				overlayHintLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.transparency));
				outerLayout.addView(overlayHintLabel);
				
				// Converts the stored 1..255 value to 0..254 progress: the default 180 becomes
				// progress 179, and progress 254 later stores 255, so zero is never saved.
				overlayTransparency = viewFactory.createSeekBar(viewSettingsTriggerAll.this, settings.getInt("sett_overlaybutton_transp", 180)-1, 254);
				overlayTransparency.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Saved only when the finger lifts, not on each progress step, so the
						// service update runs once per drag.
						int value = seekBar.getProgress()+1;
						settings.setInt("sett_overlaybutton_transp", value);
						
						// A running service rebuilds the overlay from the new value; if the
						// service isn't bound yet only Prefs is updated.
						if (service!=null) {
							service.updateOverlayButtonTrigger();
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
				outerLayout.addView(overlayTransparency);
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				// overlay type: icon, button or custom icon
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.type)));
				
				// Overlay type spinner; it is local because nothing outside onCreate reads it.
				Spinner overlayTypeSpinner = viewFactory.createSpinner(viewSettingsTriggerAll.this, overlayTypeNames);
				outerLayout.addView(overlayTypeSpinner);
				// Besides saving the type, this listener shows or hides the custom icon controls.
				// Those fields are assigned further down in onCreate, so it relies on the spinner
				// reporting its selection after onCreate has finished, when the fields hold the
				// final views.
				overlayTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<overlayTypeNames.length; i++) {
									if (overlayTypeNames[i].equals(spinnerText.getText())) {
										String val = overlayTypeValues[i];
										settings.setString("sett_overlaytype", val);
										
										if (service!=null) {
											service.updateOverlayButtonTrigger();
										}
										
										// Only "customicon" shows the hint, path field and browse
										// button; "icon" and "button" hide all three.
										if (val.equals("customicon")) {
											overlayHintLabel.setVisibility(View.VISIBLE);
											overlayIconPath.setVisibility(View.VISIBLE);
											overlayBrowseButton.setVisibility(View.VISIBLE);
										} else {
											overlayHintLabel.setVisibility(View.GONE);
											overlayIconPath.setVisibility(View.GONE);
											overlayBrowseButton.setVisibility(View.GONE);
										}
										
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				// Restores the type by value; "icon" is used when the key is unset.
				for (int i=0; i<overlayTypeValues.length; i++) {
					if (overlayTypeValues[i].equals(settings.getString("sett_overlaytype", "icon"))) {
						overlayTypeSpinner.setSelection(i);
						break;
					}
				}
				
				// path to custom icon
				overlayHintLabel = viewFactory.createTextView(viewSettingsTriggerAll.this, "\n"+getString(R.string.browse));
				// overlayHintLabel now refers to the browse hint text, replacing the transparency
				// heading it held above, so later visibility changes act on this hint.
				outerLayout.addView(overlayHintLabel);
				
				// Starts with the saved path, or empty; the text is saved again on back press.
				overlayIconPath = viewFactory.createEditText(viewSettingsTriggerAll.this, settings.getString("sett_overlaytype_loc", ""));
				outerLayout.addView(overlayIconPath);
				
				// Opens the image picker; a chosen file is stored at once and pushed to the
				// service.
				overlayBrowseButton = viewFactory.createWeightedButton(viewSettingsTriggerAll.this);
				overlayBrowseButton.setText(R.string.browse);
				overlayBrowseButton.setOnClickListener(new BrowseOverlayIconListener());
				outerLayout.addView(overlayBrowseButton);
				
				
				// Sets the initial visibility from the stored type, so the layout is right before
				// any spinner callback runs.
				if (settings.getString("sett_overlaytype", "icon").equals("customicon")) {
					overlayHintLabel.setVisibility(View.VISIBLE);
					overlayIconPath.setVisibility(View.VISIBLE);
					overlayBrowseButton.setVisibility(View.VISIBLE);
				} else {
					overlayHintLabel.setVisibility(View.GONE);
					overlayIconPath.setVisibility(View.GONE);
					overlayBrowseButton.setVisibility(View.GONE);
				}
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				// Long press section; the chosen value is only stored here, and the service reads
				// it elsewhere.
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_long_press)));
				
				// Long press actions: nothing, disable overlay, open app, stop service.
				overlayLongClickAction = viewFactory.createSpinner(viewSettingsTriggerAll.this, longClickLabels);
				outerLayout.addView(overlayLongClickAction);
				overlayLongClickAction.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<longClickLabels.length; i++) {
									if (longClickLabels[i].equals(spinnerText.getText())) {
										String val = longClickValues[i];
										settings.setString("sett_overlaybutton_longclick", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				// Restores by value; "nothing" is the default.
				for (int i=0; i<longClickValues.length; i++) {
					if (longClickValues[i].equals(settings.getString("sett_overlaybutton_longclick", "nothing"))) {
						overlayLongClickAction.setSelection(i);
						break;
					}
				}
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.other)));
				
				// Moving and hiding during screenshots both default to on.
				overlayEnableMove = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.enable_moving), settings.getBoolean("sett_overlaybutton_enablemove", true));
				outerLayout.addView(overlayEnableMove);
				overlayEnableMove.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_overlaybutton_enablemove", isChecked);
							}
						});
				
				overlayHideDuringScreenshot = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.hide_during_screenshot), settings.getBoolean("sett_overlaybutton_hideduringss", true));
				outerLayout.addView(overlayHideDuringScreenshot);
				overlayHideDuringScreenshot.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_overlaybutton_hideduringss", isChecked);
							}
						});
				
				// Resets the saved overlay position to 15 dp from the corner and informs the
				// running service.
				Button resetButton = viewFactory.createWeightedButton(viewSettingsTriggerAll.this);
				resetButton.setText(R.string.reset_position);
				resetButton.setOnClickListener(new ResetOverlayPositionListener());
				outerLayout.addView(resetButton);
				
			}
			
			// notification icon click
			else if (settingsType.equals("serviceiconclick")) {
				// Notification icon click page: after-screenshot action, notification options,
				// timeout and countdown, saved under "sett_serviceiconclick_" keys.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.notification_icon_click);}catch(Exception e){}}
				
				serviceIconClickAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				outerLayout.addView(serviceIconClickAfterLabel);
				
				serviceIconClickAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				outerLayout.addView(serviceIconClickAfter);
				serviceIconClickAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_serviceiconclick_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_serviceiconclick_doafter", "ask"))) {
						serviceIconClickAfter.setSelection(i);
						break;
					}
				}
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				serviceIconClickVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_serviceiconclick_vibrate", true));
				outerLayout.addView(serviceIconClickVibrate);
				serviceIconClickVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_serviceiconclick_vibrate", isChecked);
							}
						});
				
				serviceIconClickSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_serviceiconclick_sound", true));
				outerLayout.addView(serviceIconClickSound);
				serviceIconClickSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_serviceiconclick_sound", isChecked);
							}
						});
				
				serviceIconClickToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_serviceiconclick_toast", true));
				outerLayout.addView(serviceIconClickToast);
				serviceIconClickToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_serviceiconclick_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				serviceIconClickTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				outerLayout.addView(serviceIconClickTimeoutLabel);
				
				serviceIconClickTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				outerLayout.addView(serviceIconClickTimeout);
				serviceIconClickTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_serviceiconclick_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					// This page restores a 3-second timeout when the key is unset, so the default
					// selection lands on index 3.
					if (timeoutSeconds[i]==settings.getInt("sett_serviceiconclick_timeout", 3)) {
						serviceIconClickTimeout.setSelection(i);
						break;
					}
				}
				
				// Countdown defaults to on here, matching the 3-second default delay.
				serviceIconClickCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_serviceiconclick_countdown", true));
				outerLayout.addView(serviceIconClickCountdown);
				serviceIconClickCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_serviceiconclick_countdown", isChecked);
							}
						});
				
			}
			
			// custom shortcut
			else if (settingsType.equals("customshortcut")) {
				// Custom shortcut page: an action spinner on top, then the screenshot options
				// inside customShortcutLayout, which is shown only for the "screenshot" action.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.custom_shortcut);}catch(Exception e){}}
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.when_clicked)));
				
				// Built from onClickLabels; the selection stores the matching onClickValues entry
				// under "sett_customshortcut_onclickeddo".
				customShortcutAction = viewFactory.createSpinner(viewSettingsTriggerAll.this, onClickLabels);
				outerLayout.addView(customShortcutAction);
				customShortcutAction.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {
						
						// The whole lookup is inside a try block, so a failed cast or a null view
						// leaves the stored action and the layout unchanged.
						try {
							TextView spinnerText = ((TextView) view);
							
							for (int i=0; i<onClickLabels.length; i++) {
								if (onClickLabels[i].equals(spinnerText.getText())) {
									String val = onClickValues[i];
									settings.setString("sett_customshortcut_onclickeddo", val);
									
									// Any action other than "screenshot" hides the whole options
									// block, since delay and after-screenshot options only apply
									// to screenshots.
									if (val.equals("screenshot")) {
										customShortcutLayout.setVisibility(View.VISIBLE);
									} else {
										customShortcutLayout.setVisibility(View.GONE);
									}
									
									break;
								}
							}
						} catch (Exception e) {}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				// Restores the action by value; "screenshot" is the default.
				for (int i=0; i<onClickValues.length; i++) {
					if (onClickValues[i].equals(settings.getString("sett_customshortcut_onclickeddo", "screenshot"))) {
						customShortcutAction.setSelection(i);
						break;
					}
				}
		
				
				// The options below go into customShortcutLayout, not outerLayout, so a single
				// visibility change hides them all.
				customShortcutLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				customShortcutAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				customShortcutLayout.addView(customShortcutAfterLabel);
						
				customShortcutAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				customShortcutLayout.addView(customShortcutAfter);
				customShortcutAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_customshortcut_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_customshortcut_doafter", "ask"))) {
						customShortcutAfter.setSelection(i);
						break;
					}
				}
				
				customShortcutLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				customShortcutLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				customShortcutVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_customshortcut_vibrate", true));
				customShortcutLayout.addView(customShortcutVibrate);
				customShortcutVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_customshortcut_vibrate", isChecked);
							}
						});
				
				customShortcutSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_customshortcut_sound", true));
				customShortcutLayout.addView(customShortcutSound);
				customShortcutSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_customshortcut_sound", isChecked);
							}
						});
				
				customShortcutToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_customshortcut_toast", true));
				customShortcutLayout.addView(customShortcutToast);
				customShortcutToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_customshortcut_toast", isChecked);
							}
						});
				
				customShortcutLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				customShortcutTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				customShortcutLayout.addView(customShortcutTimeoutLabel);
				
				customShortcutTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				customShortcutLayout.addView(customShortcutTimeout);
				customShortcutTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_customshortcut_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					if (timeoutSeconds[i]==settings.getInt("sett_customshortcut_timeout", 3)) {
						customShortcutTimeout.setSelection(i);
						break;
					}
				}
				
				customShortcutCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_customshortcut_countdown", true));
				customShortcutLayout.addView(customShortcutCountdown);
				customShortcutCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_customshortcut_countdown", isChecked);
							}
						});
				
				customShortcutStopService = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.stop_service_when_screenshot_taken), settings.getBoolean("sett_customshortcut_stopservice", false));
				customShortcutStopService.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_customshortcut_stopservice", isChecked);
							}
						});
				
				// Hides the block before it is attached when the stored action isn't "screenshot",
				// so the page doesn't show the options and then hide them.
				if (!settings.getString("sett_customshortcut_onclickeddo", "screenshot").equals("screenshot")) {
					customShortcutLayout.setVisibility(View.GONE);
				}
				// Attached last, so the options appear below the action spinner.
				outerLayout.addView(customShortcutLayout);
			}
			// long click on the search button
			else if (settingsType.equals("buttonlongclicksearch")) {
				// Search button long press page; same structure as the custom shortcut page, with
				// "sett_buttonlongclicksearch_" keys.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.long_click_search_button);}catch(Exception e){}}
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.when_clicked)));
				
				longClickSearchAction = viewFactory.createSpinner(viewSettingsTriggerAll.this, onClickLabels);
				outerLayout.addView(longClickSearchAction);
				longClickSearchAction.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {
						
						// Any exception from the cast or lookup is swallowed, leaving the previous
						// value stored.
						try {
							TextView spinnerText = ((TextView) view);
							
							for (int i=0; i<onClickLabels.length; i++) {
								if (onClickLabels[i].equals(spinnerText.getText())) {
									String val = onClickValues[i];
									settings.setString("sett_buttonlongclicksearch_onclickeddo", val);
									
									if (val.equals("screenshot")) {
										longClickSearchLayout.setVisibility(View.VISIBLE);
									} else {
										longClickSearchLayout.setVisibility(View.GONE);
									}
									
									break;
								}
							}
						} catch (Exception e) {}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				// Restores the stored action; "screenshot" when the key is unset.
				for (int i=0; i<onClickValues.length; i++) {
					if (onClickValues[i].equals(settings.getString("sett_buttonlongclicksearch_onclickeddo", "screenshot"))) {
						longClickSearchAction.setSelection(i);
						break;
					}
				}
				
				// Options from here on live in longClickSearchLayout.
				longClickSearchLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				longClickSearchAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				longClickSearchLayout.addView(longClickSearchAfterLabel);
						
				longClickSearchAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				longClickSearchLayout.addView(longClickSearchAfter);
				longClickSearchAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_buttonlongclicksearch_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_buttonlongclicksearch_doafter", "ask"))) {
						longClickSearchAfter.setSelection(i);
						break;
					}
				}
				
				longClickSearchLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				longClickSearchLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				longClickSearchVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_buttonlongclicksearch_vibrate", true));
				longClickSearchLayout.addView(longClickSearchVibrate);
				longClickSearchVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_buttonlongclicksearch_vibrate", isChecked);
							}
						});
				
				longClickSearchSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_buttonlongclicksearch_sound", true));
				longClickSearchLayout.addView(longClickSearchSound);
				longClickSearchSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_buttonlongclicksearch_sound", isChecked);
							}
						});
				
				longClickSearchToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_buttonlongclicksearch_toast", true));
				longClickSearchLayout.addView(longClickSearchToast);
				longClickSearchToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_buttonlongclicksearch_toast", isChecked);
							}
						});
				
				longClickSearchLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				longClickSearchTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				longClickSearchLayout.addView(longClickSearchTimeoutLabel);
				
				longClickSearchTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				longClickSearchLayout.addView(longClickSearchTimeout);
				longClickSearchTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_buttonlongclicksearch_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					// Default timeout here is 3 seconds.
					if (timeoutSeconds[i]==settings.getInt("sett_buttonlongclicksearch_timeout", 3)) {
						longClickSearchTimeout.setSelection(i);
						break;
					}
				}
				
				longClickSearchCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_buttonlongclicksearch_countdown", true));
				longClickSearchLayout.addView(longClickSearchCountdown);
				longClickSearchCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_buttonlongclicksearch_countdown", isChecked);
							}
						});
				
				longClickSearchStopService = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.stop_service_when_screenshot_taken), settings.getBoolean("sett_buttonlongclicksearch_stopservice", false));
				longClickSearchStopService.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_buttonlongclicksearch_stopservice", isChecked);
							}
						});
				
				// Initial visibility follows the stored action before the layout is attached.
				if (!settings.getString("sett_buttonlongclicksearch_onclickeddo", "screenshot").equals("screenshot")) {
					longClickSearchLayout.setVisibility(View.GONE);
				}
				outerLayout.addView(longClickSearchLayout);
			}
			// camera button
			else if (settingsType.equals("buttoncamera")) {
				// Camera button page; same layout as the other button triggers, but with a default
				// timeout of 0 and countdown off.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.camera_button);}catch(Exception e){}}
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.when_clicked)));
				
				buttonCameraAction = viewFactory.createSpinner(viewSettingsTriggerAll.this, onClickLabels);
				outerLayout.addView(buttonCameraAction);
				// Stores the matching value under "sett_buttoncamera_onclickeddo" and toggles
				// buttonCameraLayout.
				buttonCameraAction.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {
						
						try {
							TextView spinnerText = ((TextView) view);
							
							for (int i=0; i<onClickLabels.length; i++) {
								if (onClickLabels[i].equals(spinnerText.getText())) {
									String val = onClickValues[i];
									settings.setString("sett_buttoncamera_onclickeddo", val);
									
									if (val.equals("screenshot")) {
										buttonCameraLayout.setVisibility(View.VISIBLE);
									} else {
										buttonCameraLayout.setVisibility(View.GONE);
									}
									
									break;
								}
							}
							
						} catch (Exception e) {}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				for (int i=0; i<onClickValues.length; i++) {
					if (onClickValues[i].equals(settings.getString("sett_buttoncamera_onclickeddo", "screenshot"))) {
						buttonCameraAction.setSelection(i);
						break;
					}
				}
				
				// Remaining camera options go into buttonCameraLayout.
				buttonCameraLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				buttonCameraAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				buttonCameraLayout.addView(buttonCameraAfterLabel);
						
				buttonCameraAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				buttonCameraLayout.addView(buttonCameraAfter);
				buttonCameraAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_buttoncamera_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_buttoncamera_doafter", "ask"))) {
						buttonCameraAfter.setSelection(i);
						break;
					}
				}
				
				buttonCameraLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				buttonCameraLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				buttonCameraVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_buttoncamera_vibrate", true));
				buttonCameraLayout.addView(buttonCameraVibrate);
				buttonCameraVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_buttoncamera_vibrate", isChecked);
							}
						});
				
				buttonCameraSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_buttoncamera_sound", true));
				buttonCameraLayout.addView(buttonCameraSound);
				buttonCameraSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_buttoncamera_sound", isChecked);
							}
						});
				
				buttonCameraToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_buttoncamera_toast", true));
				buttonCameraLayout.addView(buttonCameraToast);
				buttonCameraToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_buttoncamera_toast", isChecked);
							}
						});
				
				buttonCameraLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				buttonCameraTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				buttonCameraLayout.addView(buttonCameraTimeoutLabel);
				
				buttonCameraTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				buttonCameraLayout.addView(buttonCameraTimeout);
				buttonCameraTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_buttoncamera_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					// Camera timeout defaults to 0, so index 0 is selected when nothing is stored.
					if (timeoutSeconds[i]==settings.getInt("sett_buttoncamera_timeout", 0)) {
						buttonCameraTimeout.setSelection(i);
						break;
					}
				}
				
				buttonCameraCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_buttoncamera_countdown", false));
				buttonCameraLayout.addView(buttonCameraCountdown);
				buttonCameraCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_buttoncamera_countdown", isChecked);
							}
						});
				
				buttonCameraStopService = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.stop_service_when_screenshot_taken), settings.getBoolean("sett_buttoncamera_stopservice", false));
				buttonCameraStopService.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_buttoncamera_stopservice", isChecked);
							}
						});
				
				// Hides the options block up front when the stored action isn't a screenshot.
				if (!settings.getString("sett_buttoncamera_onclickeddo", "screenshot").equals("screenshot")) {
					buttonCameraLayout.setVisibility(View.GONE);
				}
				outerLayout.addView(buttonCameraLayout);
			}
			// audio
			else if (settingsType.equals("audio")) {
				// Audio trigger page: notification and timing options plus a sound level threshold
				// pushed to the service.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.audio);}catch(Exception e){}}
				
				audioAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				outerLayout.addView(audioAfterLabel);
						
				audioAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				outerLayout.addView(audioAfter);
				// Saves the after-screenshot choice under "sett_audio_doafter".
				audioAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_audio_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_audio_doafter", "ask"))) {
						audioAfter.setSelection(i);
						break;
					}
				}
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				audioVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_audio_vibrate", true));
				outerLayout.addView(audioVibrate);
				audioVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_audio_vibrate", isChecked);
							}
						});
				
				audioSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_audio_sound", true));
				outerLayout.addView(audioSound);
				audioSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_audio_sound", isChecked);
							}
						});
				
				audioToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_audio_toast", true));
				outerLayout.addView(audioToast);
				audioToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_audio_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				audioTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				outerLayout.addView(audioTimeoutLabel);
				
				audioTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				outerLayout.addView(audioTimeout);
				audioTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_audio_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					// Audio timeout default is 0 seconds.
					if (timeoutSeconds[i]==settings.getInt("sett_audio_timeout", 0)) {
						audioTimeout.setSelection(i);
						break;
					}
				}
				
				audioCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_audio_countdown", false));
				outerLayout.addView(audioCountdown);
				audioCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_audio_countdown", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				audioThresholdLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.threshold));
				outerLayout.addView(audioThresholdLabel);
				
				// The bar runs from 0 to MAX_LEVEL minus MIN_LEVEL, and its start position is the
				// stored threshold minus MIN_LEVEL, so a stored value equal to MIN_LEVEL starts at
				// the left end.
				audioThreshold = viewFactory.createSeekBar(viewSettingsTriggerAll.this, settings.getInt("sett_audio_threshold1", AudioLevelMonitor.DEFAULT_THRESHOLD)-AudioLevelMonitor.MIN_LEVEL, AudioLevelMonitor.MAX_LEVEL-AudioLevelMonitor.MIN_LEVEL);
				audioThreshold.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Converts progress back to a level by adding MIN_LEVEL, so the saved
						// threshold stays between MIN_LEVEL and MAX_LEVEL.
						int value = seekBar.getProgress()+AudioLevelMonitor.MIN_LEVEL;
						settings.setInt("sett_audio_threshold1", value);
						
						// Lets a running audio trigger pick up the new threshold without a
						// restart.
						if (service!=null) {
							service.updateAudioTrigger();
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
				outerLayout.addView(audioThreshold);
				
			}
			// proximity
			else if (settingsType.equals("proximity")) {
				// Proximity page; same layout as audio, with its threshold range taken from
				// ProximityTrigger's constants.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.proximity);}catch(Exception e){}}
				
				proximityAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				outerLayout.addView(proximityAfterLabel);
						
				proximityAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				outerLayout.addView(proximityAfter);
				// Writes the after-screenshot value under "sett_proximity_doafter".
				proximityAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_proximity_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_proximity_doafter", "ask"))) {
						proximityAfter.setSelection(i);
						break;
					}
				}
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				proximityVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_proximity_vibrate", true));
				outerLayout.addView(proximityVibrate);
				proximityVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_proximity_vibrate", isChecked);
							}
						});
				
				proximitySound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_proximity_sound", true));
				outerLayout.addView(proximitySound);
				proximitySound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_proximity_sound", isChecked);
							}
						});
				
				proximityToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_proximity_toast", true));
				outerLayout.addView(proximityToast);
				proximityToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_proximity_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				proximityTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				outerLayout.addView(proximityTimeoutLabel);
				
				proximityTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				outerLayout.addView(proximityTimeout);
				proximityTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_proximity_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					if (timeoutSeconds[i]==settings.getInt("sett_proximity_timeout", 0)) {
						proximityTimeout.setSelection(i);
						break;
					}
				}
				
				proximityCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_proximity_countdown", false));
				outerLayout.addView(proximityCountdown);
				proximityCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_proximity_countdown", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				proximityThresholdLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.threshold));
				outerLayout.addView(proximityThresholdLabel);
				
				// Progress is the stored threshold minus LOW_THRESHOLD, with the bar's maximum at
				// MAX_THRESHOLD minus LOW_THRESHOLD.
				proximityThreshold = viewFactory.createSeekBar(viewSettingsTriggerAll.this, settings.getInt("sett_proximity_threshold1", ProximityTrigger.DEFAULT_THRESHOLD)-ProximityTrigger.LOW_THRESHOLD, ProximityTrigger.MAX_THRESHOLD-ProximityTrigger.LOW_THRESHOLD);
				proximityThreshold.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Adding LOW_THRESHOLD back keeps the stored value in the trigger's own
						// units.
						int value = seekBar.getProgress()+ProximityTrigger.LOW_THRESHOLD;
						settings.setInt("sett_proximity_threshold1", value);
						
						// The service re-reads the proximity settings only when it is bound.
						if (service!=null) {
							service.updateProximityTrigger();
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
				outerLayout.addView(proximityThreshold);
				
			}
			// light sensor
			else if (settingsType.equals("light")) {
				// Light sensor page; the threshold is in the same units as LightSensorMonitor's
				// lux constants.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.light);}catch(Exception e){}}
				
				lightAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				outerLayout.addView(lightAfterLabel);
						
				lightAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				outerLayout.addView(lightAfter);
				// Stores the chosen after-screenshot value under "sett_light_doafter".
				lightAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_light_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_light_doafter", "ask"))) {
						lightAfter.setSelection(i);
						break;
					}
				}
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				lightVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_light_vibrate", true));
				outerLayout.addView(lightVibrate);
				lightVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_light_vibrate", isChecked);
							}
						});
				
				lightSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_light_sound", true));
				outerLayout.addView(lightSound);
				lightSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_light_sound", isChecked);
							}
						});
				
				lightToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_light_toast", true));
				outerLayout.addView(lightToast);
				lightToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_light_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				lightTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				outerLayout.addView(lightTimeoutLabel);
				
				lightTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				outerLayout.addView(lightTimeout);
				lightTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_light_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					if (timeoutSeconds[i]==settings.getInt("sett_light_timeout", 0)) {
						lightTimeout.setSelection(i);
						break;
					}
				}
				
				lightCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_light_countdown", false));
				outerLayout.addView(lightCountdown);
				lightCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_light_countdown", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				lightThresholdLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.threshold));
				outerLayout.addView(lightThresholdLabel);
				
				// Offsets the stored lux threshold by MIN_LUX_THRESHOLD so the bar starts at 0.
				lightThreshold = viewFactory.createSeekBar(viewSettingsTriggerAll.this, settings.getInt("sett_light_threshold1", LightSensorMonitor.DEFAULT_LUX_THRESHOLD)-LightSensorMonitor.MIN_LUX_THRESHOLD, LightSensorMonitor.MAX_LUX_THRESHOLD-LightSensorMonitor.MIN_LUX_THRESHOLD);
				lightThreshold.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Progress plus MIN_LUX_THRESHOLD gives the lux value to save.
						int value = seekBar.getProgress()+LightSensorMonitor.MIN_LUX_THRESHOLD;
						settings.setInt("sett_light_threshold1", value);
						
						// Updates the light trigger in the running service.
						if (service!=null) {
							service.updateLightTrigger();
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
				outerLayout.addView(lightThreshold);
				
			}
			// shake
			else if (settingsType.equals("shake")) {
				// Shake page; its threshold bounds come from ShakeDetector.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.shake);}catch(Exception e){}}
				
				shakeAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				outerLayout.addView(shakeAfterLabel);
						
				shakeAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				outerLayout.addView(shakeAfter);
				// Stores under "sett_shake_doafter".
				shakeAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_shake_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_shake_doafter", "ask"))) {
						shakeAfter.setSelection(i);
						break;
					}
				}
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				shakeVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_shake_vibrate", true));
				outerLayout.addView(shakeVibrate);
				shakeVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_shake_vibrate", isChecked);
							}
						});
				
				shakeSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_shake_sound", true));
				outerLayout.addView(shakeSound);
				shakeSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_shake_sound", isChecked);
							}
						});
				
				shakeToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_shake_toast", true));
				outerLayout.addView(shakeToast);
				shakeToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_shake_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				shakeTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				outerLayout.addView(shakeTimeoutLabel);
				
				shakeTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				outerLayout.addView(shakeTimeout);
				shakeTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_shake_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					if (timeoutSeconds[i]==settings.getInt("sett_shake_timeout", 0)) {
						shakeTimeout.setSelection(i);
						break;
					}
				}
				
				shakeCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_shake_countdown", false));
				outerLayout.addView(shakeCountdown);
				shakeCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_shake_countdown", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				shakeThresholdLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.threshold));
				outerLayout.addView(shakeThresholdLabel);
				
				// Bar position is the stored threshold minus SHAKE_MIN; the bar spans SHAKE_MAX
				// minus SHAKE_MIN steps.
				shakeThreshold = viewFactory.createSeekBar(viewSettingsTriggerAll.this, settings.getInt("sett_shake_threshold1", ShakeDetector.SHAKE_DEFAULT)-ShakeDetector.SHAKE_MIN, ShakeDetector.SHAKE_MAX-ShakeDetector.SHAKE_MIN);
				shakeThreshold.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Adds SHAKE_MIN back before storing.
						int value = seekBar.getProgress()+ShakeDetector.SHAKE_MIN;
						settings.setInt("sett_shake_threshold1", value);
						
						// The running shake detector reloads its sensitivity through the service.
						if (service!=null) {
							service.updateShakeTrigger();
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
				outerLayout.addView(shakeThreshold);
				
			}
			// power connection
			else if (settingsType.equals("power")) {
				// Power connection page; the action spinner decides whether the screenshot options
				// are shown.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.power);}catch(Exception e){}}
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.when_clicked)));
				
				powerAction = viewFactory.createSpinner(viewSettingsTriggerAll.this, onClickLabels);
				outerLayout.addView(powerAction);
				powerAction.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {
						
						try {
							TextView spinnerText = ((TextView) view);
							
							for (int i=0; i<onClickLabels.length; i++) {
								if (onClickLabels[i].equals(spinnerText.getText())) {
									String val = onClickValues[i];
									// The action key uses the prefix "sett_powertriggeron_", while
									// the options below use "sett_power_"; both must match what
									// the service reads.
									settings.setString("sett_powertriggeron_onclickeddo", val);
									
									if (val.equals("screenshot")) {
										powerLayout.setVisibility(View.VISIBLE);
									} else {
										powerLayout.setVisibility(View.GONE);
									}
									
									break;
								}
							}
						} catch (Exception e) {}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				for (int i=0; i<onClickValues.length; i++) {
					if (onClickValues[i].equals(settings.getString("sett_powertriggeron_onclickeddo", "screenshot"))) {
						powerAction.setSelection(i);
						break;
					}
				}
				
				// Screenshot options for power events go into powerLayout.
				powerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				powerAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				powerLayout.addView(powerAfterLabel);
						
				powerAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				powerLayout.addView(powerAfter);
				powerAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_power_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_power_doafter", "ask"))) {
						powerAfter.setSelection(i);
						break;
					}
				}
				
				powerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				powerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				powerVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_power_vibrate", true));
				powerLayout.addView(powerVibrate);
				powerVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_power_vibrate", isChecked);
							}
						});
				
				powerSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_power_sound", true));
				powerLayout.addView(powerSound);
				powerSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_power_sound", isChecked);
							}
						});
				
				powerToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_power_toast", true));
				powerLayout.addView(powerToast);
				powerToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_power_toast", isChecked);
							}
						});
				
				powerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				powerTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				powerLayout.addView(powerTimeoutLabel);
				
				powerTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				powerLayout.addView(powerTimeout);
				powerTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_power_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					// Power timeout default is 0 seconds.
					if (timeoutSeconds[i]==settings.getInt("sett_power_timeout", 0)) {
						powerTimeout.setSelection(i);
						break;
					}
				}
				
				powerCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_power_countdown", false));
				powerLayout.addView(powerCountdown);
				powerCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_power_countdown", isChecked);
							}
						});
				
				powerTriggerOn = viewFactory.createSpinner(viewSettingsTriggerAll.this, powerTriggerLabels);
				powerTriggerOn.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<powerTriggerLabels.length; i++) {
									if (powerTriggerLabels[i].equals(spinnerText.getText())) {
										String val = powerTriggerValues[i];
										settings.setString("sett_power_triggeron", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				
				for (int i=0; i<powerTriggerValues.length; i++) {
					if (powerTriggerValues[i].equals(settings.getString("sett_power_triggeron", "conndisconn"))) {
						powerTriggerOn.setSelection(i);
						break;
					}
				}
				
				
				// Starts the options block hidden unless the stored action is "screenshot".
				if (!settings.getString("sett_powertriggeron_onclickeddo", "screenshot").equals("screenshot")) {
					powerLayout.setVisibility(View.GONE);
				}
				// The action spinner is above; the options block is added after it.
				outerLayout.addView(powerLayout);
			}
			// folder listener
			else if (settingsType.equals("folderlistener")) {
				// Folder listener page: after-screenshot action, notifications, the watched folder
				// with a browse button, and copy, delete and adjustment options.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.folder_listener);}catch(Exception e){}}
				
				folderAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				outerLayout.addView(folderAfterLabel);
						
				folderAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				outerLayout.addView(folderAfter);
				// Stores the choice under "sett_folderlistener_doafter".
				folderAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_folderlistener_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_folderlistener_doafter", "ask"))) {
						folderAfter.setSelection(i);
						break;
					}
				}
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				folderVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_folderlistener_vibrate", true));
				outerLayout.addView(folderVibrate);
				folderVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_folderlistener_vibrate", isChecked);
							}
						});
				
				folderSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_folderlistener_sound", true));
				outerLayout.addView(folderSound);
				folderSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_folderlistener_sound", isChecked);
							}
						});
				
				folderToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_folderlistener_toast", true));
				outerLayout.addView(folderToast);
				folderToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_folderlistener_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.folder_to_watch)));
				
				// default folder to watch: the public screenshots folder
				String defaultSaveToDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				// Ensures exactly one slash before the appended folder; with "/sdcard" the result
				// is "/sdcard/Pictures/Screenshots/".
				if (!defaultSaveToDir.endsWith("/")) {
					defaultSaveToDir+="/";
				}
				defaultSaveToDir+="Pictures/Screenshots/";
				// From API 8 the public Pictures directory replaces the hand-built path; if that
				// call throws, the earlier path stays.
				if (Build.VERSION.SDK_INT>=8) {
					try {
						// A File joins the parts, and getPath drops the trailing slash, so one is
						// added back below.
						File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						defaultSaveToDir = new File(picturesDir, "Screenshots").getPath();
						if (!defaultSaveToDir.endsWith("/")) {
							defaultSaveToDir+="/";
						}
					} catch (Exception e) {}
				}
				// The computed folder is only the default shown when
				// "sett_folderlistener_dirtowatch" is unset; it is not saved here.
				folderWatchDir = viewFactory.createEditText(viewSettingsTriggerAll.this, settings.getString("sett_folderlistener_dirtowatch", defaultSaveToDir));
				outerLayout.addView(folderWatchDir);
				
				// Opens a folder browser; the chosen folder is stored at once and copied into the
				// edit text.
				Button folderWatchDirButton = viewFactory.createWeightedButton(viewSettingsTriggerAll.this);
				folderWatchDirButton.setText(R.string.browse);
				folderWatchDirButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Starts from the stored folder, not from what is typed in the field.
						String initialPath = settings.getString("sett_folderlistener_dirtowatch", "");
						// An empty or missing stored path makes the browser start at the root "/".
						if (initialPath.equals("") || !FileUtils.fileExists(initialPath)) {
							initialPath = "/";
						}
						
						// The builder comes back without buttons; positive and negative buttons
						// are added here before it is shown.
						AlertDialog.Builder dialog = dialogs.createBrowseDialog(viewSettingsTriggerAll.this, getString(R.string.folder), initialPath);					        	
						dialog.setPositiveButton(R.string.select_folder, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
		        				
								// currentPath is the folder the user navigated to; a slash is
								// appended to keep the trailing-slash form used by the default
								// path.
								String val = dialogs.currentPath+"/";
								
		        				settings.setString("sett_folderlistener_dirtowatch", val);
		        				
		        				folderWatchDir.setText(val);
		        				
		        				}
		        			});
						
						// Cancel dismisses through pickerDialog, which holds the dialog shown
						// below.
						dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        				public void onClick(DialogInterface dialog, int which) {
		        					try {
										if (pickerDialog!=null) {
											pickerDialog.dismiss();
										}
									} catch (Exception ed) {
									}
		        				}
		        			});
						
						// The shown dialog is kept so the cancel handler can dismiss it; a failure
						// to show is ignored.
						try {
							pickerDialog = dialog.show();
						} catch (Exception ed) {
						}
						
			    	}
			    });
				outerLayout.addView(folderWatchDirButton);
				
				
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.other)));
				
				// Copying defaults to on; its state also controls whether the delete option is
				// visible.
				folderCopyToDefault = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.copy_to_default_save_folder), settings.getBoolean("sett_folderlistener_copytodefdir", true));
				outerLayout.addView(folderCopyToDefault);
				folderCopyToDefault.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_folderlistener_copytodefdir", isChecked);
								
								// The delete option only makes sense after a copy, so it is hidden
								// whenever copying is off.
								if (isChecked) {
									folderDeleteOriginal.setVisibility(View.VISIBLE);
								} else {
									folderDeleteOriginal.setVisibility(View.GONE);
								}
							}
						});
				
				folderDeleteOriginal = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.delete_from_original_folder_after_copy), settings.getBoolean("sett_folderlistener_deletefromorigdiraftercopy", true));
				outerLayout.addView(folderDeleteOriginal);
				folderDeleteOriginal.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_folderlistener_deletefromorigdiraftercopy", isChecked);
							}
						});
				
				// Sets the delete option's starting visibility from the stored copy flag.
				if (!settings.getBoolean("sett_folderlistener_copytodefdir", true)) {
					folderDeleteOriginal.setVisibility(View.GONE);
				}
				
				
				// Off by default: files picked up from the watched folder get no screenshot
				// adjustments unless this is checked.
				folderApplyAdjustments = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.apply_screenshot_adjustments), settings.getBoolean("sett_folderlistener_applyadjustments", false));
				outerLayout.addView(folderApplyAdjustments);
				folderApplyAdjustments.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_folderlistener_applyadjustments", isChecked);
							}
						});
				
				
			}
			// intent
			else if (settingsType.equals("intent")) {
				// Intent trigger page: timing and notification options, plus a help button that
				// copies the broadcast action to the clipboard.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.intent);}catch(Exception e){}}
				
				intentAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				outerLayout.addView(intentAfterLabel);
						
				intentAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				outerLayout.addView(intentAfter);
				intentAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_intent_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					// Unlike most pages, "nothing" is the default after-screenshot action here.
					if (afterScreenshotValues[i].equals(settings.getString("sett_intent_doafter", "nothing"))) {
						intentAfter.setSelection(i);
						break;
					}
				}
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				intentVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_intent_vibrate", true));
				outerLayout.addView(intentVibrate);
				intentVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_intent_vibrate", isChecked);
							}
						});
				
				intentSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_intent_sound", true));
				outerLayout.addView(intentSound);
				intentSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_intent_sound", isChecked);
							}
						});
				
				intentToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_intent_toast", true));
				outerLayout.addView(intentToast);
				intentToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_intent_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				intentTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				outerLayout.addView(intentTimeoutLabel);
				
				intentTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				outerLayout.addView(intentTimeout);
				intentTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_intent_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					if (timeoutSeconds[i]==settings.getInt("sett_intent_timeout", 0)) {
						intentTimeout.setSelection(i);
						break;
					}
				}
				
				intentCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_intent_countdown", false));
				outerLayout.addView(intentCountdown);
				intentCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_intent_countdown", isChecked);
							}
						});
				
				
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				intentHelpLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.help));
				outerLayout.addView(intentHelpLabel);
				
				// Help button: copies the action string, then shows setup steps for automation
				// apps.
				Button helpButton = viewFactory.createButton(viewSettingsTriggerAll.this);
				helpButton.setText(R.string.help);
				helpButton.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					
					// The broadcast action is the package_name string resource plus ".intent".
					String intentAction = getString(R.string.package_name)+".intent";
					try {
						// Before API 11 only the older android.text.ClipboardManager with setText
						// exists; newer versions use ClipData through the android.content class. A
						// clipboard failure is ignored and the help still shows.
						if (Build.VERSION.SDK_INT<11) {
							ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				            clip.setText(intentAction);
						} else {
							// The clip label is the localized "intent" string and the clip text is
							// the action.
							android.content.ClipboardManager clip = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							clip.setPrimaryClip(ClipData.newPlainText(getString(R.string.intent), intentAction));
						}
					} catch (Exception e) {}
					
					try {
						// English-only help text that embeds the action in the steps and in the
						// closing sentence.
						String intentHelp = "How to set Tasker or Llama to take a screenshot.\n\n"+
								"On Tasker:\n"+
								"- Open Tasker\n"+
								"- Go to \"Tasks\" and add a new task\n"+
								"- Add an action to the Task -> Misc -> Send Intent\n"+
								"- On the send intent window set the action to "+intentAction+" and the target to \"Broadcast receiver\".\n\n"+
								"On Llama:\n"+
								"- Open Llama\n"+
								"- Go to \"Events\" and add a new event\n"+
								"- Add an action to the event and select \"Android intent\"\n"+
								"- Set the intent send mode to \"Broadcast\" and the action to "+intentAction+"\n\n"+
								"Other applications that support sending intents can also be used of course. And we copied \""+intentAction+"\" to your clipboard so you can just paste it where needed.";
						
						// When the app language code is not "en", a notice and a contact line are
						// put before the English text.
						if (!"en".equals(getString(R.string.this_language_short))) {
							intentHelp = getString(R.string.english_only_unfort)+" "+AppUtils.replacePlaceholders(viewSettingsTriggerAll.this, getString(R.string.for_questions_you_can_always_contact_us_at))+"\n\n"+intentHelp;
						}
						
						// Any exception while building or showing the text is swallowed, so the
						// button does nothing in that case.
						AppUtils.showAlert(viewSettingsTriggerAll.this,  getString(R.string.help), intentHelp);
					} catch (Exception e) {
						
					}
				}
				});
				outerLayout.addView(helpButton);
				
			}
			// interval
			else if (settingsType.equals("interval")) {
				// Interval page: notification options, timeout and the interval length in seconds.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(getString(R.string.interval));}catch(Exception e){}}
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				intervalVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_interval_vibrate", true));
				outerLayout.addView(intervalVibrate);
				intervalVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_interval_vibrate", isChecked);
							}
						});
				
				intervalSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_interval_sound", true));
				outerLayout.addView(intervalSound);
				intervalSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_interval_sound", isChecked);
							}
						});
				
				intervalToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_interval_toast", true));
				outerLayout.addView(intervalToast);
				intervalToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_interval_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				intervalTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				outerLayout.addView(intervalTimeoutLabel);
				
				intervalTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				outerLayout.addView(intervalTimeout);
				intervalTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_interval_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					if (timeoutSeconds[i]==settings.getInt("sett_interval_timeout", 0)) {
						intervalTimeout.setSelection(i);
						break;
					}
				}
				
				intervalCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_interval_countdown", false));
				outerLayout.addView(intervalCountdown);
				intervalCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_interval_countdown", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				intervalTimeLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.interval_time_seconds));
				outerLayout.addView(intervalTimeLabel);
				
				// Shows the stored interval, 600 seconds by default; values under 10 are rejected
				// by validateInput when leaving.
				intervalSeconds = viewFactory.createNumberEditText(viewSettingsTriggerAll.this, settings.getInt("sett_interval_intervaltime", 600));
				outerLayout.addView(intervalSeconds);
				
			}
			// cronjob
			else if (settingsType.equals("cronjob")) {
				// Cron rule page: notification options, timeout, rule text and validate and help
				// buttons.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.cronjob);}catch(Exception e){}}
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				cronjobVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_cronjob_vibrate", true));
				outerLayout.addView(cronjobVibrate);
				cronjobVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_cronjob_vibrate", isChecked);
							}
						});
				
				cronjobSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_cronjob_sound", true));
				outerLayout.addView(cronjobSound);
				cronjobSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_cronjob_sound", isChecked);
							}
						});
				
				cronjobToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_cronjob_toast", true));
				outerLayout.addView(cronjobToast);
				cronjobToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_cronjob_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				cronjobTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				outerLayout.addView(cronjobTimeoutLabel);
				
				cronjobTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				outerLayout.addView(cronjobTimeout);
				cronjobTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_cronjob_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					if (timeoutSeconds[i]==settings.getInt("sett_cronjob_timeout", 0)) {
						cronjobTimeout.setSelection(i);
						break;
					}
				}
				
				cronjobCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_cronjob_countdown", false));
				outerLayout.addView(cronjobCountdown);
				cronjobCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_cronjob_countdown", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				cronjobRuleLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.rule));
				outerLayout.addView(cronjobRuleLabel);
				
				// "10 * * * *" is the default rule, which cron4j matches at minute 10 of every
				// hour.
				cronjobRule = viewFactory.createEditText(viewSettingsTriggerAll.this, settings.getString("sett_cronjob_rule", "10 * * * *"));
				outerLayout.addView(cronjobRule);
				
				// A RelativeLayout so the validate button can sit on the left and help on the
				// right.
				RelativeLayout layout_option = viewFactory.createLayout(viewSettingsTriggerAll.this);
				Button validateButton = viewFactory.createButton(viewSettingsTriggerAll.this);
				validateButton.setText(R.string.validate);
				// Checks the typed rule with cron4j and shows either the next 30 run times or the
				// parser's error.
				validateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						String text = "";
						
						try {
							// Only run for its exception: an invalid pattern throws, which jumps
							// to the error text.
							new SchedulingPattern(cronjobRule.getText().toString().trim());
							
							text+=getString(R.string.valid_rule)+" "+getString(R.string.prediction)+":\n";
							
							// The pattern is trimmed the same way for both the check and the
							// predictor.
							Predictor predictor = new Predictor(cronjobRule.getText().toString().trim());
							
							// show the next 30 execution times
							for (int i=0; i<30; i++) {
								// Each call returns the next match after the previous one,
								// starting from now, so the 30 dates are in order.
								Date nextExecution = predictor.nextMatchingDate();
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String value = sdf.format(nextExecution);
								text+="\n"+value;
							}
							
						} catch (Exception e) {
							// Any failure replaces the partial prediction with the error message.
							text = getString(R.string.error)+": "+e.getMessage();
						}
						
						AppUtils.showAlert(viewSettingsTriggerAll.this,  getString(R.string.validate), text);
					}
				});
				// The cast needs createButton to have given the button RelativeLayout params; the
				// rule pins it to the left edge.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) validateButton.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				validateButton.setLayoutParams(lp);
				
				Button helpButton = viewFactory.createButton(viewSettingsTriggerAll.this);
				helpButton.setText(R.string.help);
				helpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Static English reference for the cron4j pattern syntax, with examples.
						String cronjobHelp = "A crontab-like pattern is a string split in five"+
								" space separated parts. Each part is intended as:\n"+
								"\n"+
								"Minutes sub-pattern.\n"+
								"During which minutes of the hour should the task been launched?"+
								" The values range is from 0 to 59.\n"+
								"\n"+
								"Hours sub-pattern.\n"+
								"During which hours of the day should the task been launched?"+
								" The values range is from 0 to 23.\n"+
								"\n"+
								"Days of month sub-pattern.\n"+
								"During which days of the month should the task been launched?"+
								" The values range is from 1 to 31. The special value \"L\" can be"+
								" used to recognize the last day of month.\n"+
								"\n"+
								"Months sub-pattern.\n"+
								"During which months of the year should the task been launched?"+
								" The values range is from 1 (January) to 12 (December), otherwise"+
								" this sub-pattern allows the aliases \"jan\", \"feb\", \"mar\", \"apr\","+
								" \"may\", \"jun\", \"jul\", \"aug\", \"sep\", \"oct\", \"nov\" and \"dec\".\n"+
								"\n"+
								"Days of week sub-pattern.\n"+
								"During which days of the week should the task been launched?"+
								" The values range is from 0 (Sunday) to 6 (Saturday), otherwise"+
								" this sub-pattern allows the aliases \"sun\", \"mon\", \"tue\", \"wed\","+
								" \"thu\", \"fri\" and \"sat\".\n"+
								"\n"+
								"The star wildcard character is also admitted, indicating \"every"+
								" minute of the hour\", \"every hour of the day\", \"every day of"+
								" the month\", \"every month of the year\" and \"every day of the"+
								" week\", according to the sub-pattern in which it is used.\n"+
								"\n"+
								"Once the scheduler is started, a task will be launched when the"+
								" five parts in its scheduling pattern will be true at the same"+
								" time.\n"+
								"\n"+
								"Some examples:\n"+
								"\n"+
								"5 * * * *\n"+
								"This pattern causes a task to be launched once every hour, at"+
								" the begin of the fifth minute (00:05, 01:05, 02:05 etc.).\n"+
								"\n"+
								"* * * * *\n"+
								"This pattern causes a task to be launched every minute.\n"+
								"\n"+
								"* 12 * * Mon\n"+
								"This pattern causes a task to be launched every minute during"+
								" the 12th hour of Monday.\n"+
								"\n"+
								"* 12 16 * Mon\n"+
								"This pattern causes a task to be launched every minute during"+
								" the 12th hour of Monday, 16th, but only if the day is the 16th"+
								" of the month.\n"+
								"\n"+
								"Every sub-pattern can contain two or more comma separated values.\n"+
								"\n"+
								"59 11 * * 1,2,3,4,5\n"+
								"This pattern causes a task to be launched at 11:59AM on Monday,"+
								" Tuesday, Wednesday, Thursday and Friday.\n"+
								"\n"+
								"Values intervals are admitted and defined using the minus character.\n"+
								"\n"+
								"59 11 * * 1-5\n"+
								"This pattern is equivalent to the previous one.\n"+
								"\n"+
								"The slash character can be used to identify step values within a"+
								" range. It can be used both in the form */c and a-b/c. The subpattern"+
								" is matched every c values of the range 0,maxvalue or a-b.\n"+
								"\n"+
								"*/5 * * * *\n"+
								"This pattern causes a task to be launched every 5 minutes (0:00,"+
								" 0:05, 0:10, 0:15 and so on).\n"+
								"\n"+
								"3-18/5 * * * *\n"+
								"This pattern causes a task to be launched every 5 minutes starting"+
								" from the third minute of the hour, up to the 18th (0:03, 0:08,"+
								" 0:13, 0:18, 1:03, 1:08 and so on).\n"+
								"\n"+
								"*/15 9-17 * * *\n"+
								"This pattern causes a task to be launched every 15 minutes between"+
								" the 9th and 17th hour of the day (9:00, 9:15, 9:30, 9:45 and so"+
								" on... note that the last execution will be at 17:45).\n"+
								"\n"+
								"All the fresh described syntax rules can be used together.\n"+
								"\n"+
								"* 12 10-16/2 * *\n"+
								"This pattern causes a task to be launched every minute during the"+
								" 12th hour of the day, but only if the day is the 10th, the 12th,"+
								" the 14th or the 16th of the month.\n"+
								"\n"+
								"* 12 1-15,17,20-25 * *\n"+
								"This pattern causes a task to be launched every minute during the"+
								" 12th hour of the day, but the day of the month must be between the"+
								" 1st and the 15th, the 20th and the 25, or at least it must be the"+
								" 17th.\n"+
								"\n"+
								"Finally you can combine more scheduling patterns into one, with the"+
								" pipe character:\n"+
								"\n"+
								"0 5 * * *|8 10 * * *|22 17 * * *\n"+
								"This pattern causes a task to be launched every day at 05:00, 10:08"+
								" and 17:22.";
						
						// Non-English users see a notice and contact line before the English help.
						if (!"en".equals(getString(R.string.this_language_short))) {
							cronjobHelp = getString(R.string.english_only_unfort)+" "+AppUtils.replacePlaceholders(viewSettingsTriggerAll.this, getString(R.string.for_questions_you_can_always_contact_us_at))+"\n\n"+cronjobHelp;
						}
						
						AppUtils.showAlert(viewSettingsTriggerAll.this,  getString(R.string.help), cronjobHelp);
					} catch (Exception e) {
						
					}
				}
				});
				// The same cast as for the validate button, pinning help to the right edge.
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) helpButton.getLayoutParams();
				lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				helpButton.setLayoutParams(lp2);
				
				// Both buttons share the relative row, which then joins the page.
				layout_option.addView(validateButton);
				layout_option.addView(helpButton);
				
				outerLayout.addView(layout_option);
				
			}
			// webserver
			else if (settingsType.equals("webserver")) {
				// Web server page: notification options, port, saving screenshots, and optional
				// username and password.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.webserver);}catch(Exception e){}}
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				webserverVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_webserver_vibrate", true));
				outerLayout.addView(webserverVibrate);
				webserverVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_webserver_vibrate", isChecked);
							}
						});
				
				webserverSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_webserver_sound", true));
				outerLayout.addView(webserverSound);
				webserverSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_webserver_sound", isChecked);
							}
						});
				
				webserverToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_webserver_toast", true));
				outerLayout.addView(webserverToast);
				webserverToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_webserver_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				webserverPortLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.port));
				outerLayout.addView(webserverPortLabel);
				
				// Shows the stored port, 8080 by default; the value is checked and stored on back
				// press.
				webserverPort = viewFactory.createNumberEditText(viewSettingsTriggerAll.this, settings.getInt("sett_webserver_port", 8080));
				outerLayout.addView(webserverPort);
				
				
				
				
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.other)));
				
				// Off by default: screenshots taken through the server are not saved unless
				// checked.
				webserverSaveToDefault = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.save_taken_screenshots), settings.getBoolean("sett_webserver_savetodefdir", false));
				outerLayout.addView(webserverSaveToDefault);
				webserverSaveToDefault.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_webserver_savetodefdir", isChecked);
							}
						});
				
				
				
				
				
				// Toggling authentication shows or hides the username and password rows.
				webserverEnableAuth = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.enable_authentication), settings.getBoolean("sett_webserver_enableauth", false));
				outerLayout.addView(webserverEnableAuth);
				webserverEnableAuth.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_webserver_enableauth", isChecked);
								
								// Each view is changed in its own try block so one failing view
								// doesn't stop the rest.
								if (isChecked) {
									try {webserverUserLabel.setVisibility(View.VISIBLE);} catch (Exception e) {}
									try {webserverPasswordLabel.setVisibility(View.VISIBLE);} catch (Exception e) {}
									try {webserverUsername.setVisibility(View.VISIBLE);} catch (Exception e) {}
									try {webserverPassword.setVisibility(View.VISIBLE);} catch (Exception e) {}
								} else {
									try {webserverUserLabel.setVisibility(View.GONE);} catch (Exception e) {}
									try {webserverPasswordLabel.setVisibility(View.GONE);} catch (Exception e) {}
									try {webserverUsername.setVisibility(View.GONE);} catch (Exception e) {}
									try {webserverPassword.setVisibility(View.GONE);} catch (Exception e) {}
								}
							}
						});
				
				// The credential fields are created after the checkbox listener, but that listener
				// only runs on a later user tap, when they exist.
				webserverUserLabel = viewFactory.createTextView(viewSettingsTriggerAll.this, "\n"+getString(R.string.username));
				outerLayout.addView(webserverUserLabel);
				
				webserverUsername = viewFactory.createEditText(viewSettingsTriggerAll.this, settings.getString("sett_webserver_auth_username", ""));
				outerLayout.addView(webserverUsername);
				
				webserverPasswordLabel = viewFactory.createTextView(viewSettingsTriggerAll.this, "\n"+getString(R.string.password));
				outerLayout.addView(webserverPasswordLabel);
				
				// The password is shown as plain text from the stored value; both credentials are
				// saved on back press.
				webserverPassword = viewFactory.createEditText(viewSettingsTriggerAll.this, settings.getString("sett_webserver_auth_password", ""));
				outerLayout.addView(webserverPassword);
				
				// Applies the starting visibility from the stored authentication flag.
				if (settings.getBoolean("sett_webserver_enableauth", false)) {
					try {webserverUserLabel.setVisibility(View.VISIBLE);} catch (Exception e) {}
					try {webserverPasswordLabel.setVisibility(View.VISIBLE);} catch (Exception e) {}
					try {webserverUsername.setVisibility(View.VISIBLE);} catch (Exception e) {}
					try {webserverPassword.setVisibility(View.VISIBLE);} catch (Exception e) {}
				} else {
					try {webserverUserLabel.setVisibility(View.GONE);} catch (Exception e) {}
					try {webserverPasswordLabel.setVisibility(View.GONE);} catch (Exception e) {}
					try {webserverUsername.setVisibility(View.GONE);} catch (Exception e) {}
					try {webserverPassword.setVisibility(View.GONE);} catch (Exception e) {}
				}
				
			}
			// widget button
			else if (settingsType.equals("widgetbutton")) {
				// Widget button page; same structure as the shortcut pages, with a 3-second
				// timeout and countdown on by default.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.widget_button);}catch(Exception e){}}
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.when_clicked)));
				
				// Stores the action under "sett_widgetbutton_onclickeddo" and toggles
				// widgetLayout.
				widgetAction = viewFactory.createSpinner(viewSettingsTriggerAll.this, onClickLabels);
				outerLayout.addView(widgetAction);
				widgetAction.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {
						
						try {
							TextView spinnerText = ((TextView) view);
							
							for (int i=0; i<onClickLabels.length; i++) {
								if (onClickLabels[i].equals(spinnerText.getText())) {
									String val = onClickValues[i];
									settings.setString("sett_widgetbutton_onclickeddo", val);
									
									if (val.equals("screenshot")) {
										widgetLayout.setVisibility(View.VISIBLE);
									} else {
										widgetLayout.setVisibility(View.GONE);
									}
									
									break;
								}
							}
						} catch (Exception e) {}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				for (int i=0; i<onClickValues.length; i++) {
					if (onClickValues[i].equals(settings.getString("sett_widgetbutton_onclickeddo", "screenshot"))) {
						widgetAction.setSelection(i);
						break;
					}
				}
				
				widgetLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				widgetAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				widgetLayout.addView(widgetAfterLabel);
						
				widgetAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				widgetLayout.addView(widgetAfter);
				widgetAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_widgetbutton_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_widgetbutton_doafter", "ask"))) {
						widgetAfter.setSelection(i);
						break;
					}
				}
				
				widgetLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				widgetLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				widgetVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_widgetbutton_vibrate", true));
				widgetLayout.addView(widgetVibrate);
				widgetVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_widgetbutton_vibrate", isChecked);
							}
						});
				
				widgetSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_widgetbutton_sound", true));
				widgetLayout.addView(widgetSound);
				widgetSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_widgetbutton_sound", isChecked);
							}
						});
				
				widgetToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_widgetbutton_toast", true));
				widgetLayout.addView(widgetToast);
				widgetToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_widgetbutton_toast", isChecked);
							}
						});
				
				widgetLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				widgetTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				widgetLayout.addView(widgetTimeoutLabel);
				
				widgetTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				widgetLayout.addView(widgetTimeout);
				widgetTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_widgetbutton_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					if (timeoutSeconds[i]==settings.getInt("sett_widgetbutton_timeout", 3)) {
						widgetTimeout.setSelection(i);
						break;
					}
				}
				
				widgetCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_widgetbutton_countdown", true));
				widgetLayout.addView(widgetCountdown);
				widgetCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_widgetbutton_countdown", isChecked);
							}
						});
				
				widgetStopService = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.stop_service_when_screenshot_taken), settings.getBoolean("sett_widgetbutton_stopservice", false));
				widgetStopService.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_widgetbutton_stopservice", isChecked);
							}
						});
				
				// Hides the widget options before attaching them when the stored action isn't a
				// screenshot.
				if (!settings.getString("sett_widgetbutton_onclickeddo", "screenshot").equals("screenshot")) {
					widgetLayout.setVisibility(View.GONE);
				}
				outerLayout.addView(widgetLayout);
			}
			// button inside the app
			else if (settingsType.equals("appbutton")) {
				// In-app button page: after-screenshot action, hiding the app, notifications, and
				// timing with a 3-second default.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {try{setTitle(R.string.button_inside_app);}catch(Exception e){}}
				
				appButtonAfterLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.after_screenshot));
				outerLayout.addView(appButtonAfterLabel);
						
				appButtonAfter = viewFactory.createSpinner(viewSettingsTriggerAll.this, afterScreenshotLabels);
				outerLayout.addView(appButtonAfter);
				appButtonAfter.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<afterScreenshotLabels.length; i++) {
									if (afterScreenshotLabels[i].equals(spinnerText.getText())) {
										String val = afterScreenshotValues[i];
										settings.setString("sett_appbutton_doafter", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<afterScreenshotValues.length; i++) {
					if (afterScreenshotValues[i].equals(settings.getString("sett_appbutton_doafter", "ask"))) {
						appButtonAfter.setSelection(i);
						break;
					}
				}
				
				// Hiding the app is on by default.
				appButtonHideApp = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.hide_app), settings.getBoolean("sett_appbutton_dohide", true));
				outerLayout.addView(appButtonHideApp);
				appButtonHideApp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_appbutton_dohide", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				outerLayout.addView(viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.notification)));
				
				appButtonVibrate = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.vibrate), settings.getBoolean("sett_appbutton_vibrate", true));
				outerLayout.addView(appButtonVibrate);
				appButtonVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_appbutton_vibrate", isChecked);
							}
						});
				
				appButtonSound = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.sound), settings.getBoolean("sett_appbutton_sound", true));
				outerLayout.addView(appButtonSound);
				appButtonSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_appbutton_sound", isChecked);
							}
						});
				
				appButtonToast = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.toast), settings.getBoolean("sett_appbutton_toast", true));
				outerLayout.addView(appButtonToast);
				appButtonToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_appbutton_toast", isChecked);
							}
						});
				
				outerLayout.addView(viewFactory.createSpacerTextView(viewSettingsTriggerAll.this));
				
				appButtonTimeoutLabel = viewFactory.createSeparatorTextView(viewSettingsTriggerAll.this, getString(R.string.timeout));
				outerLayout.addView(appButtonTimeoutLabel);
				
				appButtonTimeout = viewFactory.createSpinner(viewSettingsTriggerAll.this, timeoutLabels);
				outerLayout.addView(appButtonTimeout);
				appButtonTimeout.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								
								TextView spinnerText = ((TextView) view);
								
								for (int i=0; i<timeoutLabels.length; i++) {
									if (timeoutLabels[i].equals(spinnerText.getText())) {
										int val = timeoutSeconds[i];
										settings.setInt("sett_appbutton_timeout", val);
										break;
									}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				for (int i=0; i<timeoutSeconds.length; i++) {
					if (timeoutSeconds[i]==settings.getInt("sett_appbutton_timeout", 3)) {
						appButtonTimeout.setSelection(i);
						break;
					}
				}
				
				appButtonCountdown = viewFactory.createCheckBox(viewSettingsTriggerAll.this, getString(R.string.show_countdown), settings.getBoolean("sett_appbutton_countdown", true));
				outerLayout.addView(appButtonCountdown);
				appButtonCountdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								settings.setBoolean("sett_appbutton_countdown", isChecked);
							}
						});
				
			}
	}
	
	/**
	 * Checks the typed fields of the interval and cron pages; returns false after showing an
	 * error, and true for every other page.
	 */
	private boolean validateInput() {
		
			// Only the interval and cron pages have typed fields that can block leaving the page.
			if (settingsType.equals("interval")) {
				int intSec = 600;
				try {
					// Text that isn't a number keeps the fallback 600, so it passes the check.
					intSec = Integer.parseInt(intervalSeconds.getText().toString());
				} catch (Exception e) {}
				
				// Fewer than 10 seconds is refused; for example "5" shows the error and keeps the
				// user on the page.
				if (intSec<10) {
					AppUtils.showAlert(this, getString(R.string.error), getString(R.string.error_interval_seconds));
					
					return false;
				}
				
			} else if (settingsType.equals("cronjob")) {
				// The rule is checked without trimming, as it will be stored.
				String rule = cronjobRule.getText().toString();
				
				// An empty rule is accepted here; onBackPressed replaces it with the default.
				if (!rule.equals("")) {
					try {
						// Only the parser's exception matters; a valid rule is thrown away.
						new SchedulingPattern(rule);
					} catch (Exception e) {
						AppUtils.showAlert(this, getString(R.string.error), getString(R.string.is_not_valid)+" "+getString(R.string.default_clear_field)+" "+getString(R.string.error)+": "+e.getMessage());
						
						return false;
					}
				}
				
				
			}
		
		return true;
	}
	
	/**
	 * Leaves the page only when validateInput passes; otherwise the back press is consumed and the
	 * activity stays open. Before leaving, it saves the typed fields and tells the service to
	 * reload the trigger of the current page.
	 */
	@Override
	public void onBackPressed() {
		if (validateInput()) {
			
			// The server is stopped first so the port check below can see its own port as free.
			if (settingsType.equals("webserver")) {
				if (service!=null) {
					service.stopWebserver();
				}
				// Waits 400 ms on the calling thread after stopping the server, before checking
				// the port.
				try { Thread.sleep(400); } catch (Exception e) {}
			}
			
			// the port is only edited on the webserver page
			if (settingsType.equals("webserver")) {
				// 8080 is used when the port field can't be parsed.
				int port = 8080;
				try {
					port = Integer.parseInt(webserverPort.getText().toString());
				} catch (Exception e) {}
				// When the requested port is taken, a socket bound to port 0 gets a free port from
				// the system, which is then stored.
				if (!AppUtils.isPortAvailable(port)) {
					// let the system pick a free port
			        ServerSocket tempServer;
			        try {
			            // Binding to port 0 lets the system choose; the socket is closed right
			            // away, only its port number is kept.
			            tempServer = new ServerSocket(0);
			            tempServer.setReuseAddress(true);
			            port = tempServer.getLocalPort();
			            tempServer.close();
			        } catch (Exception ed) {
			            port = 80891;
			        }
				}
				// Stored before startWebserver runs below, so the server starts on the checked
				// port.
				try {
					settings.setInt("sett_webserver_port", port);
				} catch (Exception e) {}
			}
			
			// On pages without these fields the field is null; the exception is caught and nothing
			// is written, so only the current page's fields are saved.
			try {
				settings.setString("sett_overlaytype_loc", overlayIconPath.getText().toString());
			} catch (Exception e) {}
			try {
				settings.setString("sett_webserver_auth_username", webserverUsername.getText().toString());
			} catch (Exception e) {}
			try {
				settings.setString("sett_webserver_auth_password", webserverPassword.getText().toString());
			} catch (Exception e) {}
			
			// Saves whatever is typed in the folder field, overriding a path picked earlier with
			// the browse dialog.
			try {
				settings.setString("sett_folderlistener_dirtowatch", folderWatchDir.getText().toString());
			} catch (Exception e) {}
			
			// Each page with typed fields asks the service to reload its trigger after the values
			// are stored.
			if (settingsType.equals("folderlistener")) {
				if (service!=null) {
					service.updateFolderListenerTrigger();
				}
			} else if (settingsType.equals("webserver")) {
				if (service!=null) {
					// Restarts the server that was stopped above, now with the stored port and
					// credentials.
					service.startWebserver();
				}
			} else if (settingsType.equals("interval")) {
				// Parses the interval again; a non-number falls back to 600, the same value
				// validateInput accepted.
				int intSec = 600;
				try {
					intSec = Integer.parseInt(intervalSeconds.getText().toString());
				} catch (Exception e) {}
				
				try {
					settings.setInt("sett_interval_intervaltime", intSec);
				} catch (Exception e) {}
				
				if (service!=null) {
					service.updateIntervalTrigger();
				}
			} else if (settingsType.equals("cronjob")) {
				// An empty rule passed validation and is replaced here with the default "10 * * *
				// *" before storing.
				String rule = cronjobRule.getText().toString();
				if (rule.equals("")) {
					rule = "10 * * * *";
				}
				
				try {
					settings.setString("sett_cronjob_rule", rule);
				} catch (Exception e) {}
				
				if (service!=null) {
					service.updateCronjobTrigger();
				}
			}
			
			// Only reached when validation passed; this finishes the activity.
			super.onBackPressed();
		}
    }
    
	
	/**
	 * Connection used by bindService and unbindService; built in the initializer block so it
	 * exists before onCreate runs.
	 */
	ServiceConnection serviceConnection;
	{
        // Fills service when the bind completes and clears it when the connection drops.
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {
            	try {
					// The cast to ServiceBinder throws for any other binder type; the exception is
					// caught and service stays null.
					service = ((ServiceBinder) binder).getService();
				} catch (Exception e) {}
            }
            public void onServiceDisconnected(ComponentName className) {
            	
            	// After a disconnect, listeners only write to Prefs until a new connection
            	// arrives.
            	service = null;
            	
            }
        };
    }
	
	/**
	 * Unbinds when the activity is destroyed; the service was started explicitly, so it is not
	 * stopped by this.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unbinding when the bind failed throws; the exception is ignored.
		try { unbindService(serviceConnection); } catch (Exception e) {}
	}
	
	
	/**
	 * Click handler for the reset button on the overlay page: stores a 15 dp corner position,
	 * moves the live overlay and confirms with an alert.
	 */
	final class ResetOverlayPositionListener implements View.OnClickListener {
    	public void onClick(View arg0) {
    		
    		try {
				// Both coordinates are converted from 15 dp to pixels for this device before being
				// stored.
				settings.setInt("data_temp_overlay_x", AppUtils.dpToPx(viewSettingsTriggerAll.this, 15));
			} catch (Exception e) {}
    		try {
    			settings.setInt("data_temp_overlay_y", AppUtils.dpToPx(viewSettingsTriggerAll.this, 15));
			} catch (Exception e) {}
    		
    		// The service's position fields are set directly and then the overlay is rebuilt, so
    		// the change shows without a restart; with no service only Prefs changes.
    		if (service!=null) {
    			service.overlayX = AppUtils.dpToPx(viewSettingsTriggerAll.this, 15);
    			service.overlayY = AppUtils.dpToPx(viewSettingsTriggerAll.this, 15);
    			service.updateOverlayButtonTrigger();
    		}
    		
    		// Confirms even when the service wasn't bound, since the stored position is used the
    		// next time the overlay is built.
    		AppUtils.showAlert(viewSettingsTriggerAll.this, getString(R.string.information), getString(R.string.done)+"!");
    		
    	}
    }
	
	/**
	 * Click handler for the overlay's browse button: opens an image picker from the root folder
	 * and saves the chosen file as the custom icon.
	 */
	final class BrowseOverlayIconListener implements View.OnClickListener {
    	public void onClick(View arg0) {
    		
    		// Only files with these extensions appear in the picker.
    		String[] imageExtensions = new String[] {".jpg", ".png", ".jpeg",".gif",".tiff",".bmp"};
    		
    		// The builder fills dialogs.fileList and dialogs.filePaths, which the item listener
    		// below reads.
    		AlertDialog.Builder dialog = dialogs.createFilteredBrowseDialog(viewSettingsTriggerAll.this, getString(R.string.select), imageExtensions, "/");
			
			// Replaces the list's click handler so folders open in place and a file click selects
			// it.
			dialogs.fileList.setOnItemClickListener(new OnItemClickListener() {
        		@Override
        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			// filePaths and the list rows share positions, so the clicked row's index
        			// gives its path.
        			File sel = new File(dialogs.filePaths.get(position));  
        			
        			// A readable folder is loaded into the same dialog; an unreadable one shows an
        			// error and the dialog stays open.
        			if (sel.isDirectory()) {
        				if (sel.canRead()) {  
        					dialogs.loadDirectory(dialogs.filePaths.get(position));  
        				} else {
        					AppUtils.showAlert(viewSettingsTriggerAll.this, getString(R.string.error), getString(R.string.folder_can_t_be_read));
        				}
        			} else {
        				// A file was picked: its path goes to the edit field, Prefs and the
        				// running service.
        				String val = dialogs.filePaths.get(position);
        				
        				overlayIconPath.setText(val);
        				
        				// Stored at once, so the icon is saved even if the user leaves without
        				// pressing back.
        				settings.setString("sett_overlaytype_loc", val);
        				
        				if (service!=null) {
        					service.updateOverlayButtonTrigger();
        				}
        				
        				// Closes the picker after a file is chosen; pickerDialog holds the dialog
        				// shown below.
        				try {
									if (pickerDialog!=null) {
										pickerDialog.dismiss();
									}
								} catch (Exception ed) {
								}
        			}
        		}
        	});
			
			// The shown dialog is kept in pickerDialog so the item listener can dismiss it; a
			// failure to show is ignored.
			try {
				pickerDialog = dialog.show();
			} catch (Exception ed) {
			}
    		
    	}
    }
	
	
}
