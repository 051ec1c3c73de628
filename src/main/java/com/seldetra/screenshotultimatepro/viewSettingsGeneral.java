/*
 * Builds an Android settings screen entirely in code. onCreate appends headers, spinners, check
 * boxes, text fields and a seek bar to one scrolling LinearLayout. Each control takes its start
 * state from Prefs and gets a listener that writes changes back under a "sett_" key. Spinners show
 * a name array and store the entry at the same index of a parallel value array. Toggles and
 * selections are saved at once, but the save folder, filename pattern, password and sound path
 * fields are written only in onBackPressed. Once bound, serviceAll is told to reload settings,
 * refresh its notification or swap its wake lock after the matching changes.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Controls kept as fields are the ones whose visibility is switched from another control's
 * listener, or whose text is read later in onBackPressed, onActivityResult or the browse
 * callbacks.
 */
public class viewSettingsGeneral extends Activity {
	ViewFactory viewFactory = new ViewFactory();
	/**
	 * One FastEditDialogs instance backs every message and browse dialog here. Listeners read its
	 * dontShowAgainBox, fileList, filePaths and currentPath after building a dialog, so those
	 * fields belong to whichever dialog was created last.
	 */
	FastEditDialogs fileBrowserDialog = new FastEditDialogs();
	/**
	 * Holds the browse dialog most recently shown, so a nested item or button listener can dismiss
	 * it.
	 */
	AlertDialog currentDialog = null;

	Prefs prefs;
	StartMessage startMessage;

	/**
	 * Stays null until onServiceConnected runs and returns to null on disconnect. Every use below
	 * checks for null, so a change made before binding completes reaches the service only through
	 * Prefs.
	 */
	serviceAll service = null;

	Spinner languageSpinner, startViewSpinner, actionBarEditSpinner, mediaScannerSpinner, editedMediaScannerSpinner, backPressSpinner, frameBufferSpinner;
	EditText saveLocationField, filenameField, passwordField, soundLocationField;
	SeekBar imageQualitySeekBar;
	TextView soundLocationLabel;
	Button soundBrowseButton;
	CheckBox passwordLoginBox, keepDeviceFullyAliveBox;

	LinearLayout passwordLayout, jpgOptionsLayout;

	/**
	 * These count onItemSelected calls per spinner. A Spinner fires one callback for its initial
	 * selection, which the user did not make, so a count of 0 marks that call and suppresses the
	 * restart or warning dialogs for it.
	 */
	int themeChangeCount = 0, languageChangeCount = 0, framebufferChangeCount = 0;

	ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			try {
				// A binder that is not a serviceAll.LocalBinder makes the cast throw; the
				// exception is swallowed and service stays null.
				service = (((serviceAll.LocalBinder)binder).getService());
			} catch (Exception e) {}
		}
		public void onServiceDisconnected(ComponentName className) {
			service = null;
	    }
	};


	//get the application themes
	String[] themeNames = null;
	/**
	 * Parallel to themeNames and filled in onCreate. Entries are theme style resource ids, with -1
	 * standing for the default entry that applies no override.
	 */
	int[] themeValues = null;

	//get the image options
	String[] imageFormatNames = new String[]{"PNG", "JPG"};
	/**
	 * The labels shown for the image format are fixed strings and are not localized; index i of
	 * the names always pairs with index i of the values.
	 */
	String[] imageFormatValues = new String[]{"png", "jpg"};

	//get the press back options
	String[] pressBackNames = new String[]{"Nothing", "Ask to delete", "Delete"};
	/**
	 * The names are replaced in onCreate by localized strings. The values, which are what gets
	 * stored, must stay in the same order as those localized names.
	 */
	String[] pressBackValues = new String[]{"nothing", "askdelete", "delete"};

	//get the different languages
	String[] languageNames = new String[]{"Auto"};
	/**
	 * Both arrays are rebuilt in onCreate with the full language list; this single "auto" entry is
	 * only the starting value.
	 */
	String[] languageValues = new String[]{"auto"};

	//start layout
	String[] startViewNames = new String[]{"Auto", "Single view", "Double view"};
	String[] startViewValues = new String[]{"auto", "single", "double"};

	//action bar edit options names
	String[] actionBarEditNames = new String[]{"Auto", "Always show", "Never show"};
	String[] actionBarEditValues = new String[]{"auto", "always", "never"};

	//media scanner options
	String[] mediaScannerNames = new String[]{"Disable", "Auto", "Broadcast update file", "Broadcast update SDCard", "Media scanner connection"};
	String[] mediaScannerValues = new String[]{"disable", "auto", "broadcastupdatefile", "broadcastupdatesdcard", "mediascannerconnection"};

	//framebuffer settings
	String[] framebufferNames = new String[]{"Auto"};
	/**
	 * Replaced in onCreate by "disable", "auto" and any framebuffer device paths found on the
	 * device.
	 */
	String[] framebufferValues = new String[]{"auto"};

	/**
	 * onActivityResult compares against this code to recognise the result of the audio gallery
	 * picker.
	 */
	int pickRequestCode = 1002;
	/**
	 * SoundPickClickListener overwrites this with localized labels on every click. Index 0 opens
	 * the gallery and index 1 opens the file browser.
	 */
	String[] soundSourceOptions = new String[]{"Audio gallery", "Browse"};

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Localization has to happen here rather than in the field initializers, because getString
		// needs the activity's resources. Each localized array keeps the order of its value array,
		// since the listeners map a label to a value by index.
		pressBackNames =  new String[]{getString(R.string.nothing), getString(R.string.ask_to_delete), getString(R.string.delete)};
		startViewNames =  new String[]{getString(R.string.auto), getString(R.string.single_view), getString(R.string.double_view)};
		actionBarEditNames =  new String[]{getString(R.string.auto), getString(R.string.always_show), getString(R.string.never_show)};
		mediaScannerNames =  new String[]{getString(R.string.disable), getString(R.string.auto), getString(R.string.broadcast)+": file", getString(R.string.broadcast)+": SDCard", getString(R.string.media_scanner_connection)};
		framebufferNames = new String[]{getString(R.string.auto)};

    	// A StartMessage is created only if none exists yet, so repeated onCreate calls on the
    	// same instance keep the first one.
    	prefs = new Prefs(this);
		if (startMessage==null) startMessage = new StartMessage(this);
		// The stored theme must be applied before setContentView and before any view is built. -1
		// means no override. Error is caught as well as Exception, so a theme id the device cannot
		// load does not abort onCreate at this step.
		if (prefs.getInt("sett_theme", -1)!=-1) {try {setTheme(prefs.getInt("sett_theme", -1));} catch (Exception e2) {} catch (Error e3) {}}

		// Before Honeycomb the title bar is removed. This must run before setContentView, because
		// requestWindowFeature cannot be called once content is set. From Honeycomb on, the window
		// title is set instead.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch (Exception ee) {}			
		} else {
			try {this.setTitle(R.string.general);} catch (Exception ee) {}
		}

		//get all themes
		ArrayList<String> alThemeLabels = new ArrayList<String>();
		ArrayList<Integer> alThemeValues = new ArrayList<Integer>();
		// Holo entries are added only on API 11+, and DeviceDefault entries only on API 14+. A
		// theme's position in the list therefore varies by device, which is why the resource id,
		// not the index, is stored and later looked up by value.
		try {
		    alThemeLabels.add(getString(R.string._default));
		    alThemeValues.add(-1);
		    
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			    alThemeLabels.add("Holo dark");
			    alThemeValues.add(android.R.style.Theme_Holo);
			    alThemeLabels.add("Holo light");
			    alThemeValues.add(android.R.style.Theme_Holo_Light);
			    alThemeLabels.add("Holo wallpaper");
			    alThemeValues.add(android.R.style.Theme_Holo_Wallpaper);
			}
				
		    alThemeLabels.add("Theme");
		    alThemeValues.add(android.R.style.Theme);
		    alThemeLabels.add("Theme black");
		    alThemeValues.add(android.R.style.Theme_Black);
		    alThemeLabels.add("Light");
		    alThemeValues.add(android.R.style.Theme_Light);
		    alThemeLabels.add("Translucent");
		    alThemeValues.add(android.R.style.Theme_Translucent);
		    alThemeLabels.add("Wallpaper");
		    alThemeValues.add(android.R.style.Theme_Wallpaper);
		    
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			    alThemeLabels.add("Device default");
			    alThemeValues.add(android.R.style.Theme_DeviceDefault);
			    alThemeLabels.add("Device default light");
			    alThemeValues.add(android.R.style.Theme_DeviceDefault_Light);
			    alThemeLabels.add("Device default wallpaper");
			    alThemeValues.add(android.R.style.Theme_DeviceDefault_Wallpaper);
			}
		} catch (Exception e) {}
		// Converts the lists to arrays that the listener and the default-selection loop index in
		// step. If an exception cut the building short, the arrays hold only the entries added
		// before it.
		themeNames = alThemeLabels.toArray(new String[0]);
		themeValues = new int[alThemeValues.size()];
		for (int i=0; i<alThemeValues.size(); i++) themeValues[i] = alThemeValues.get(i);

		//start and bind the service
		if (!AppUtils.isServiceRunning(this)) {
			try {startService(new Intent(this, serviceAll.class));} catch (Exception e) {}
		}
	    try {bindService(new Intent(this, serviceAll.class), serviceConnection, Context.BIND_AUTO_CREATE);} catch (Exception e) {}

		setContentView(R.layout.activity_empty_scroll);
		// Controls appear on screen in the order they are added to this layout.
		LinearLayout loa = (LinearLayout) findViewById(R.id.llEmpty);

		//create some layouts to hide/show
		passwordLayout = viewFactory.createVerticalLayout(this);
		jpgOptionsLayout = viewFactory.createVerticalLayout(this);

		//layout
		TextView title1 = viewFactory.createSeparatorTextView(this, getString(R.string.layout));
		// Making the first header focusable, also in touch mode, gives the screen a focus target
		// above the EditText fields further down.
		try {title1.setFocusable(true);} catch (Exception e) {}
		try {title1.setFocusableInTouchMode(true);} catch (Exception e) {}
		loa.addView(title1);
		loa.addView(viewFactory.createTextView(this, getString(R.string.theme)));
		Spinner sSpinner1 = viewFactory.createSpinner(this, themeNames, false);
		loa.addView(sSpinner1);
		sSpinner1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {try {
				int selected = 0;
				// The label shown in the chosen row is compared with themeNames; position is not
				// used. If view is not a TextView, the cast throws, the catch swallows it and
				// nothing is saved.
				TextView spinnerText = (TextView) view;
				
				// Example on an API 14+ device: picking "Holo light" matches index 2 and stores
				// android.R.style.Theme_Holo_Light, while picking the default label matches index
				// 0 and stores -1. The loop breaks on the first match.
				for (int i=0; i<themeNames.length; i++) {
					if (themeNames[i].equals(spinnerText.getText())) {
						selected = themeValues[i];
						prefs.setInt("sett_theme", selected);
						break;
					}
				}
				
				// The dialog appears only when all three hold: this is not the spinner's initial
				// callback, a real theme was chosen rather than the default, and the user has not
				// ticked "don't show again".
				if (themeChangeCount!=0 && selected!=-1 && !prefs.getBoolean("mssg_settingsthemesdf43", false)) {
					String added = getString(R.string.need_to_restart_changes);
					// Only when the resource this_language_short equals "en" is an English crash
					// warning prepended to the text; other languages see just the restart notice.
					try {if ("en".equals(viewSettingsGeneral.this.getString(R.string.this_language_short))) {added = "Warning! If a theme does not exist or work correctly on your device it might crash the application. If that happens please go to Settings > Apps > " +viewSettingsGeneral.this.getString(R.string.app_name)+ " > Clear data and try to start the app again.\n\n" + added;}} catch (Exception e) {}
					
					AlertDialog.Builder alert = fileBrowserDialog.createMessageDialog(viewSettingsGeneral.this, getString(R.string.information), getString(R.string.need_to_restart_changes)+"\n\n"+added);
					alert.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The don't-show-again choice is saved only when Continue is pressed.
							// Dismissing the dialog another way leaves the flag as it was.
							prefs.setBoolean("mssg_settingsthemesdf43", fileBrowserDialog.dontShowAgainBox.isChecked());
						}
					});
					try {alert.show();} catch (Exception e) {}
				}
				// The counter also advances on the initial callback, so every later selection
				// counts as a user change.
				themeChangeCount++;
		} catch (Exception e1) {}}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//set default value
		for (int i=0; i<themeValues.length; i++) {
			// If the stored id is not in this device's list, setSelection is never called and the
			// spinner stays on index 0. Its initial callback then stores -1 for the default entry.
			if (themeValues[i]==prefs.getInt("sett_theme", -1)) {
				sSpinner1.setSelection(i);
				break;
			}
		}

		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createTextView(this, getString(R.string.language)));
    	//Load the languages...
		try {
			// The first label is the localized "Auto" and the rest are short codes; the values
			// stored in sett_language1 are the lower-case codes, such as "en".
			ArrayList<String> alLanguageLabels = new ArrayList<String>();
			ArrayList<String> alLanguageValues = new ArrayList<String>();
			alLanguageLabels.add(getString(R.string.auto));
			alLanguageValues.add("auto");
			
			alLanguageLabels.add("EN");
			alLanguageValues.add("en");
			alLanguageLabels.add("ES");
			alLanguageValues.add("es");
			alLanguageLabels.add("IN");
			alLanguageValues.add("in");
			alLanguageLabels.add("JA");
			alLanguageValues.add("ja");
			alLanguageLabels.add("KO");
			alLanguageValues.add("ko");
						
			languageNames = alLanguageLabels.toArray(new String[0]);
			languageValues = alLanguageValues.toArray(new String[0]);
		} catch (Exception ex) {}
		languageSpinner = viewFactory.createSpinner(this, languageNames, false);
		loa.addView(languageSpinner);
		languageSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {try {
				TextView spinnerText = (TextView) view;
				String selected = "";
				
				for (int i=0; i<languageNames.length; i++) {
					if (languageNames[i].equals(spinnerText.getText())) {
						selected = languageValues[i];
						prefs.setString("sett_language1", selected);
						break;
					}
				}
				
				// Unlike the theme dialog, this restart notice is shown for any user pick,
				// including Auto.
				if (languageChangeCount!=0 && !prefs.getBoolean("mssg_settingslanguagewer4r", false)) {
					AlertDialog.Builder alert = fileBrowserDialog.createMessageDialog(viewSettingsGeneral.this, getString(R.string.information), getString(R.string.need_to_restart_changes));
					alert.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							prefs.setBoolean("mssg_settingslanguagewer4r", fileBrowserDialog.dontShowAgainBox.isChecked());
						}
					});
					try {alert.show();} catch (Exception e) {}
				}
				languageChangeCount++;
		} catch (Exception e0) {}}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//set default value
		for (int i=0; i<languageValues.length; i++) {
			// An unknown or missing stored value leaves the spinner on index 0, which is "auto",
			// matching the fallback default.
			if (languageValues[i].equals(prefs.getString("sett_language1", "auto"))) {
				languageSpinner.setSelection(i);
				break;
			}
		}

		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createTextView(this, getString(R.string.start_view)));
		startViewSpinner = viewFactory.createSpinner(this, startViewNames, false);
		loa.addView(startViewSpinner);
		startViewSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {try {
				TextView spinnerText = (TextView) view;
				String selected = "";
				
				for (int i=0; i<startViewNames.length; i++) {
					if (startViewNames[i].equals(spinnerText.getText())) {
						selected = startViewValues[i];
						// Only the mapped value is written here; nothing else on this screen
						// reacts to the start view choice.
						prefs.setString("sett_layout1", selected);
						break;
					}
				}
		} catch (Exception e0) {}}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//set default value
		for (int i=0; i<startViewValues.length; i++) {
			if (startViewValues[i].equals(prefs.getString("sett_layout1", "auto"))) {
				startViewSpinner.setSelection(i);
				break;
			}
		}

		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createTextView(this, getString(R.string.action_bar_on_edit_windows)));
		actionBarEditSpinner = viewFactory.createSpinner(this, actionBarEditNames, false);
		loa.addView(actionBarEditSpinner);
		actionBarEditSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {try {
				TextView spinnerText = (TextView) view;
				String selected = "";
				
				for (int i=0; i<actionBarEditNames.length; i++) {
					if (actionBarEditNames[i].equals(spinnerText.getText())) {
						selected = actionBarEditValues[i];
						// Written immediately on each selection, including the spinner's initial
						// callback, which rewrites the current value.
						prefs.setString("sett_layout_actionbaredit1", selected);
						break;
					}
				}
		} catch (Exception e0) {}}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//set default value
		for (int i=0; i<actionBarEditValues.length; i++) {
			if (actionBarEditValues[i].equals(prefs.getString("sett_layout_actionbaredit1", "auto"))) {
				actionBarEditSpinner.setSelection(i);
				break;
			}
		}

		loa.addView(viewFactory.createSpacerTextView(this));
		TextView title4 = viewFactory.createSeparatorTextView(this, getString(R.string.storage));
		loa.addView(title4);
		loa.addView(viewFactory.createTextView(this, getString(R.string.save_location)));
		// The starting text comes from ScreenshotUtils.getScreenshotDir. Edits made here are
		// checked and stored as sett_ssdir only in onBackPressed.
		saveLocationField = viewFactory.createEditText(this, ScreenshotUtils.getScreenshotDir(this, prefs));
		try {saveLocationField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);} catch (Exception e) {}
		loa.addView(saveLocationField);
		Button browseMediaLoc = viewFactory.createWeightedButton(this);
		browseMediaLoc.setText(R.string.browse);
		// The browse dialog fills the text field only; the folder still goes through the
		// onBackPressed checks before it is saved.
		browseMediaLoc.setOnClickListener(new SaveLocationBrowseClickListener());
		loa.addView(browseMediaLoc);

		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createTextView(this, getString(R.string.filename)));
		// The default pattern is used when no filename has been saved; the text typed here is
		// saved only in onBackPressed.
		filenameField = viewFactory.createEditText(this, prefs.getString("sett_ssfilename", "%year%_%month%_%day%_%hour%.%minute%.%second%"));
		loa.addView(filenameField);
		Button helpFilename = viewFactory.createWeightedButton(this);
		helpFilename.setText(R.string.help);
		helpFilename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview is built from the text currently in the field, not from the saved
				// pattern, so unsaved edits can be tried out.
				String nFName = filenameField.getText().toString();

				
				try {

					/*
					%year%
					%month%
					%day%
					%hour%
					%minute%
					%second%
					%dayofyear%
					%millisecond%
					%weekofyear%
					%incrementalcounter%
					*/
					Calendar mcurrentTime = Calendar.getInstance();
					
					int year = mcurrentTime.get(Calendar.YEAR);
					// The stored counter is read and shown one higher, the way the next screenshot
					// would get it. The incremented value is never written back, so opening the
					// help does not advance the counter. Example: a stored 7 previews as 8.
					int counterV = prefs.getInt("sett_incrementalcounter", 0);
					// No placeholder is a substring of another: "%dayofyear%" does not contain
					// "%day%" and "%millisecond%" does not contain "%second%". The order of these
					// replacements therefore does not change the result.
					nFName = nFName.replace("%year%", AppUtils.padLeft(year+"", "0", 4));
					// Calendar.MONTH is zero-based, so 1 is added. March gives 2, becomes "3", and
					// is passed to padLeft with "0" and width 2.
					nFName = nFName.replace("%month%", AppUtils.padLeft((mcurrentTime.get(Calendar.MONTH)+1)+"", "0", 2));
					nFName = nFName.replace("%day%", AppUtils.padLeft(mcurrentTime.get(Calendar.DAY_OF_MONTH)+"", "0", 2));
					nFName = nFName.replace("%hour%", AppUtils.padLeft(mcurrentTime.get(Calendar.HOUR_OF_DAY)+"", "0", 2));
					nFName = nFName.replace("%minute%", AppUtils.padLeft(mcurrentTime.get(Calendar.MINUTE)+"", "0", 2));
					nFName = nFName.replace("%second%", AppUtils.padLeft(mcurrentTime.get(Calendar.SECOND)+"", "0", 2));
					nFName = nFName.replace("%dayofyear%", AppUtils.padLeft(mcurrentTime.get(Calendar.DAY_OF_YEAR)+"", "0", 3));
					nFName = nFName.replace("%millisecond%", AppUtils.padLeft(mcurrentTime.get(Calendar.MILLISECOND)+"", "0", 3));
					nFName = nFName.replace("%weekofyear%", AppUtils.padLeft(mcurrentTime.get(Calendar.WEEK_OF_YEAR)+"", "0", 2));
					
					counterV++;
					nFName = nFName.replace("%incrementalcounter%", counterV+"");
					
					String sType = ".png";
					String iType = prefs.getString("sett_imageformat", "png");
					// The extension follows the saved format; any stored value other than "jpg"
					// gives ".png".
					if (iType.equals("jpg")) {sType = ".jpg";}
					nFName += sType;
					
				} catch (Exception e) {}
				
				// If an exception stops the replacements partway, the text built so far is still
				// shown, with any unreplaced placeholders left in it.
				AppUtils.showAlert(viewSettingsGeneral.this, getString(R.string.information), getString(R.string.filename)+":\n"+nFName+"\n\n"+getString(R.string.variables)+":\n%year%\n%month%\n%day%\n%hour%\n%minute%\n%second%\n%dayofyear%\n%millisecond%\n%weekofyear%\n%incrementalcounter%");
			}
		});
		loa.addView(helpFilename);


		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createSeparatorTextView(this, getString(R.string.image_format)));
		Spinner sSpinner2 = viewFactory.createSpinner(this, imageFormatNames, false);
		loa.addView(sSpinner2);
		sSpinner2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {try {
				TextView spinnerText = (TextView) view;
				String selected = "";
		
				// Matches the shown label "PNG" or "JPG" and stores the lower-case value in
				// sett_imageformat.
				for (int i=0; i<imageFormatNames.length; i++) {
					if (imageFormatNames[i].equals(spinnerText.getText())) {
						selected = imageFormatValues[i];
						prefs.setString("sett_imageformat", selected);
						
						try {
							// The quality controls are visible only for JPG. Because the initial
							// callback also runs this, the visibility is corrected again after
							// layout.
							if (selected.equals("jpg")) {
								jpgOptionsLayout.setVisibility(View.VISIBLE);
							} else {
								jpgOptionsLayout.setVisibility(View.GONE);
							}
						} catch (Exception e) {}
						
						break;
					}
				}
		} catch (Exception e0) {}}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//set default value
		for (int i=0; i<imageFormatValues.length; i++) {
			if (imageFormatValues[i].equals(prefs.getString("sett_imageformat", "png"))) {
				sSpinner2.setSelection(i);
				break;
			}
		}

		try {
			jpgOptionsLayout.addView(viewFactory.createSpacerTextView(this));
			jpgOptionsLayout.addView(viewFactory.createTextView(this, getString(R.string.image_quality)));
			// The seek bar starts at the stored quality, default 100, with 100 passed as the
			// maximum.
			imageQualitySeekBar = viewFactory.createSeekBar(this, prefs.getInt("sett_imagequality", 100), 100);
			imageQualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					try {
						int progress = seekBar.getProgress();
						if (progress>=100) progress = 100;
						if (progress<=0) progress = 0;
						prefs.setInt("sett_imagequality", progress);
					} catch (Exception e) {}
				}
			});
			jpgOptionsLayout.addView(imageQualitySeekBar);
			
			// The quality block is added right after the format spinner, so it appears below it.
			loa.addView(jpgOptionsLayout);
		} catch (Exception ee) {}

		try {
			// Sets the starting visibility before the spinner's first callback runs; any format
			// other than "jpg" hides the quality controls.
			if (!prefs.getString("sett_imageformat", "png").equals("jpg")) {
				jpgOptionsLayout.setVisibility(View.GONE);
			}
		} catch (Exception ee) {}

		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createSeparatorTextView(this, getString(R.string.sound)));
		final CheckBox useSoundBox = viewFactory.createCheckBox(this, getString(R.string.use_your_own_sound), prefs.getBoolean("sett_customshuttersound", false));
		loa.addView(useSoundBox);
		useSoundBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {try {
				// The flag is saved before the views are switched, so it is stored even if the
				// visibility calls throw.
				prefs.setBoolean("sett_customshuttersound", isChecked);
				
				if (isChecked) {
					soundLocationLabel.setVisibility(View.VISIBLE);
					soundLocationField.setVisibility(View.VISIBLE);
					soundBrowseButton.setVisibility(View.VISIBLE);
				} else {
					soundLocationLabel.setVisibility(View.GONE);
					soundLocationField.setVisibility(View.GONE);
					soundBrowseButton.setVisibility(View.GONE);
				}				
				
				// Tells a connected service to reread its settings, so a sound change takes effect
				// without restarting it.
				if (service!=null) service.reloadSettings();
		} catch (Exception e0) {}}
		});
		// These views are created after the listener above is attached. The listener is attached
		// after the box was built with its stored state, and it dereferences these fields only
		// when the box is toggled later.
		soundLocationLabel = viewFactory.createTextView(this, "\n"+getString(R.string.sound_location));
		loa.addView(soundLocationLabel);
		soundLocationField = viewFactory.createEditText(this, prefs.getString("sett_customshuttersound_loc", ""));
		loa.addView(soundLocationField);
		soundBrowseButton = viewFactory.createWeightedButton(this);
		soundBrowseButton.setText(R.string.browse);
		soundBrowseButton.setOnClickListener(new SoundPickClickListener());
		loa.addView(soundBrowseButton);
		
		//only show whats required
		if (prefs.getBoolean("sett_customshuttersound", false)) {
			soundLocationLabel.setVisibility(View.VISIBLE);
			soundLocationField.setVisibility(View.VISIBLE);
			soundBrowseButton.setVisibility(View.VISIBLE);
		} else {
			soundLocationLabel.setVisibility(View.GONE);
			soundLocationField.setVisibility(View.GONE);
			soundBrowseButton.setVisibility(View.GONE);
		}		


		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createSeparatorTextView(this, getString(R.string.security)));
		// The flag is saved at once on toggle, while the password text itself is saved only in
		// onBackPressed.
		passwordLoginBox = viewFactory.createCheckBox(this, getString(R.string.enable_password_login_for_the_app), prefs.getBoolean("sett_passwordlogin", false));
		passwordLoginBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					passwordLayout.setVisibility(View.GONE);
				} else {
					passwordLayout.setVisibility(View.VISIBLE);
				}
				prefs.setBoolean("sett_passwordlogin", isChecked);
			}
		});
		loa.addView(passwordLoginBox);

		passwordLayout.addView(viewFactory.createSpacerTextView(this));
		passwordLayout.addView(viewFactory.createTextView(this, getString(R.string.password)));
		passwordField = viewFactory.createEditText(this, prefs.getString("sett_passwordlogin_data", ""));
		// Combining TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD makes the field mask its
		// characters.
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordLayout.addView(passwordField);

		loa.addView(passwordLayout);
		// passwordLayout is visible by default and is hidden here when login is off; the listener
		// above switches it on later toggles.
		if (!prefs.getBoolean("sett_passwordlogin", false)) {
			passwordLayout.setVisibility(View.GONE);
		}


		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createSeparatorTextView(this, getString(R.string.after_press_back_on_preview)));
		backPressSpinner = viewFactory.createSpinner(this, pressBackNames, false);
		loa.addView(backPressSpinner);
		backPressSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {try {
				TextView spinnerText = (TextView) view;
				String selected = "";
				
				for (int i=0; i<pressBackNames.length; i++) {
					if (pressBackNames[i].equals(spinnerText.getText())) {
						selected = pressBackValues[i];
						// Stores "nothing", "askdelete" or "delete", chosen by matching the
						// localized label's index.
						prefs.setString("sett_backpresspreview", selected);
						break;
					}
				}
		} catch (Exception e0) {}}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//set default value
		for (int i=0; i<pressBackValues.length; i++) {
			if (pressBackValues[i].equals(prefs.getString("sett_backpresspreview", "nothing"))) {
				backPressSpinner.setSelection(i);
				break;
			}
		}



		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createSeparatorTextView(this, getString(R.string.media_scanner)));
		loa.addView(viewFactory.createTextView(this, getString(R.string.taken_screenshot)));
		// Both media scanner spinners share mediaScannerNames and mediaScannerValues but write
		// separate keys: sett_mediascanner_type_ss for taken screenshots and
		// sett_mediascanner_type_edited for edited ones.
		mediaScannerSpinner = viewFactory.createSpinner(this, mediaScannerNames, false);
		loa.addView(mediaScannerSpinner);
		mediaScannerSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {try {
				TextView spinnerText = (TextView) view;
				String selected = "";
				
				for (int i=0; i<mediaScannerNames.length; i++) {
					if (mediaScannerNames[i].equals(spinnerText.getText())) {
						selected = mediaScannerValues[i];
						prefs.setString("sett_mediascanner_type_ss", selected);
						break;
					}
				}
		} catch (Exception e0) {}}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//set default value
		for (int i=0; i<mediaScannerValues.length; i++) {
			if (mediaScannerValues[i].equals(prefs.getString("sett_mediascanner_type_ss", "auto"))) {
				mediaScannerSpinner.setSelection(i);
				break;
			}
		}

		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createTextView(this, getString(R.string.edit_screenshot)));
		editedMediaScannerSpinner = viewFactory.createSpinner(this, mediaScannerNames, false);
		loa.addView(editedMediaScannerSpinner);
		editedMediaScannerSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {try {
				TextView spinnerText = (TextView) view;
				String selected = "";
				
				for (int i=0; i<mediaScannerNames.length; i++) {
					if (mediaScannerNames[i].equals(spinnerText.getText())) {
						selected = mediaScannerValues[i];
						prefs.setString("sett_mediascanner_type_edited", selected);
						break;
					}
				}
		} catch (Exception e0) {}}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//set default value
		for (int i=0; i<mediaScannerValues.length; i++) {
			if (mediaScannerValues[i].equals(prefs.getString("sett_mediascanner_type_edited", "auto"))) {
				editedMediaScannerSpinner.setSelection(i);
				break;
			}
		}

		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createSeparatorTextView(this, getString(R.string.notification_icon)));
		CheckBox noNotificationIconDuringSS = viewFactory.createCheckBox(this, getString(R.string.hide_notification_icon_during_screenshot), prefs.getBoolean("sett_hideserviceiconduringss", false));
		loa.addView(noNotificationIconDuringSS);
		noNotificationIconDuringSS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setBoolean("sett_hideserviceiconduringss", isChecked);
			}
		});

		CheckBox noNotificationIcon = viewFactory.createCheckBox(this, getString(R.string.always_hide_notification_icon), prefs.getBoolean("sett_dontshownotification", false));
		loa.addView(noNotificationIcon);
		noNotificationIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The warning appears only when hiding is switched on. updateNotification runs on
				// every toggle, so a connected service applies the new setting at once.
				if (isChecked) AppUtils.showAlert(viewSettingsGeneral.this, getString(R.string.information), getString(R.string.warning)+": "+getString(R.string.not_showing_notification_icon));
				prefs.setBoolean("sett_dontshownotification", isChecked);
				if (service!=null) service.updateNotification();
			}
		});
		
		CheckBox keepServiceAlive = viewFactory.createCheckBox(this, getString(R.string.always_keep_the_service_alive), prefs.getBoolean("sett_keepservicealive", false));
		loa.addView(keepServiceAlive);
		keepServiceAlive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the flag is stored here; the service is not notified of this change.
				prefs.setBoolean("sett_keepservicealive", isChecked);
			}
		});

		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createSeparatorTextView(this, getString(R.string.timeout)));
		CheckBox disableTimeouts = viewFactory.createCheckBox(this, getString(R.string.disable_all_timeouts_before_and_during_taking_of_the_screenshot), prefs.getBoolean("sett_disablealltimeouts", false));
		loa.addView(disableTimeouts);
		disableTimeouts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setBoolean("sett_disablealltimeouts", isChecked);
			}
		});
		CheckBox longTimout = viewFactory.createCheckBox(this, getString(R.string.enable_long_timeout_before_taking_of_the_screenshot), prefs.getBoolean("sett_longtimeoutbeforess", false));
		loa.addView(longTimout);
		longTimout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setBoolean("sett_longtimeoutbeforess", isChecked);
			}
		});

		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createSeparatorTextView(this, getString(R.string.capture_methods)));
		// Unlike the other check boxes here, this one defaults to true when nothing has been
		// saved.
		CheckBox disableMemInt = viewFactory.createCheckBox(this, getString(R.string.disable_memory_intensive_capture_methods), prefs.getBoolean("sett_captmeth_disablememint", true));
		loa.addView(disableMemInt);
		disableMemInt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setBoolean("sett_captmeth_disablememint", isChecked);
			}
		});

		loa.addView(viewFactory.createSpacerTextView(this));

		loa.addView(viewFactory.createTextView(this, getString(R.string.framebuffer)));
    	//Load the values...
		ArrayList<String> alLabels = new ArrayList<String>();
		ArrayList<String> alValues = new ArrayList<String>();
		// "disable" and "auto" always lead the list; device paths follow, so index 0 is "disable"
		// rather than "auto".
		try {
			//specified names
			alLabels.add(getString(R.string.disable));
			alValues.add("disable");
			alLabels.add(getString(R.string.auto));
			alValues.add("auto");

			//check common locations, only add the existing ones
			ArrayList<String> paths = new ArrayList<String>();
			// Fourteen common framebuffer paths are probed, and only those that exist are offered.
			// Each found path is both label and stored value.
			paths.add("/dev/graphics/fb0");
			paths.add("/dev/graphics/fb1");
			paths.add("/dev/graphics/fb2");
			paths.add("/dev/graphics/fb3");
			paths.add("/dev/graphics/fb4");
			paths.add("/dev/graphics/fb5");
			paths.add("/dev/graphics/fb6");
			paths.add("/dev/fb0");
			paths.add("/dev/fb1");
			paths.add("/dev/fb2");
			paths.add("/dev/fb3");
			paths.add("/dev/fb4");
			paths.add("/dev/fb5");
			paths.add("/dev/fb6");
			for(String curPath : paths) {
				try {
					if(new File(curPath).exists()) {
						alLabels.add(curPath);
						alValues.add(curPath);
					}
				} catch(Exception ex) {}
			}			
		} catch (Exception e) {}
		// Labels and values are rebuilt together, so they stay index-aligned for the listener's
		// lookup.
		framebufferNames  = alLabels.toArray(new String[0]);
		framebufferValues = alValues.toArray(new String[0]);
		frameBufferSpinner = viewFactory.createSpinner(this, framebufferNames, false);
		loa.addView(frameBufferSpinner);
		frameBufferSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {try {
				String selected = "";
				TextView spinnerText = (TextView) view;
				
				for (int i=0; i<framebufferNames.length; i++) {
					if (framebufferNames[i].equals(spinnerText.getText())) {
						selected = framebufferValues[i];
						// Unlike the other spinners, the initial callback writes nothing. Example:
						// if the stored path no longer exists, no entry matches, the spinner stays
						// on "disable", and the stored path is left untouched until the user picks
						// something.
						if (framebufferChangeCount!=0) prefs.setString("sett_framebuffer_default", selected);
						break;
					}
				}
				
				// The warning is skipped for "auto" and "/dev/graphics/fb0". Any other pick,
				// including "disable", shows it unless it was dismissed for good.
				if (framebufferChangeCount!=0 && !selected.equals("auto") && !selected.equals("/dev/graphics/fb0") && !prefs.getBoolean("mssg_settingsframebufferhof4", false)) {
					AlertDialog.Builder alert = fileBrowserDialog.createMessageDialog(viewSettingsGeneral.this, getString(R.string.warning), getString(R.string.framebuffer_change_txt));
					alert.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							prefs.setBoolean("mssg_settingsframebufferhof4", fileBrowserDialog.dontShowAgainBox.isChecked());
						}
					});
					try {alert.show();} catch (Exception e) {}
				}
				framebufferChangeCount++;
		} catch (Exception e0) {}}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//set default value
		for (int i=0; i<framebufferValues.length; i++) {
			// The stored default is "auto", which sits at index 1 because "disable" comes first.
			if (framebufferValues[i].equals(prefs.getString("sett_framebuffer_default", "auto"))) {
				frameBufferSpinner.setSelection(i);
				break;
			}
		}



		loa.addView(viewFactory.createSpacerTextView(this));
		loa.addView(viewFactory.createSeparatorTextView(this, getString(R.string.other)));
		CheckBox issOnBoot = viewFactory.createCheckBox(this, getString(R.string.start_service_on_boot), prefs.getBoolean("sett_startonboot", false));
		loa.addView(issOnBoot);
		issOnBoot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setBoolean("sett_startonboot", isChecked);
			}
		});

		CheckBox iskeepdevicealive = viewFactory.createCheckBox(this, getString(R.string.keep_device_alive), prefs.getBoolean("sett_keepdevicealive", false));
		loa.addView(iskeepdevicealive);
		iskeepdevicealive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setBoolean("sett_keepdevicealive", isChecked);
				if (isChecked) {
					keepDeviceFullyAliveBox.setVisibility(View.VISIBLE);
				} else {
					keepDeviceFullyAliveBox.setVisibility(View.GONE);
				}
				// The current wake lock is always released first. A new one is acquired only when
				// the option is on, with the fully-alive box deciding its kind.
				// keepDeviceFullyAliveBox is assigned below, before any user toggle can reach this
				// code.
				if (service!=null) {service.releaseWakeLock(); if (isChecked) service.acquireWakeLock(keepDeviceFullyAliveBox.isChecked());}
			}
		});

		keepDeviceFullyAliveBox = viewFactory.createCheckBox(this, getString(R.string.keep_device_fully_alive_screen_on_battery_intensive_), prefs.getBoolean("sett_keepdevicefullyalive", false));
		loa.addView(keepDeviceFullyAliveBox);
		keepDeviceFullyAliveBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setBoolean("sett_keepdevicefullyalive", isChecked);
				// Releasing and reacquiring swaps the wake lock to the newly chosen kind at once.
				if (service!=null) {service.releaseWakeLock(); service.acquireWakeLock(isChecked);}
			}
		});

		// The fully-alive option is shown only while keep-device-alive is on, matching what its
		// listener does on toggles.
		if (prefs.getBoolean("sett_keepdevicealive", false)) {keepDeviceFullyAliveBox.setVisibility(View.VISIBLE);} else {keepDeviceFullyAliveBox.setVisibility(View.GONE);}

		CheckBox createBakFiles = viewFactory.createCheckBox(this, getString(R.string.create_backup_files_of_screenshots), prefs.getBoolean("sett_createbakfiles", true));
		loa.addView(createBakFiles);
		createBakFiles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Information is shown only when backups are turned off; turning them on saves
				// silently.
				if (!isChecked) AppUtils.showAlert(viewSettingsGeneral.this, getString(R.string.information), getString(R.string.screenshot_backup_disable_mssg));
				prefs.setBoolean("sett_createbakfiles", isChecked);
			}
		});
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for pickRequestCode are handled. An OK result without an intent shows an
		// error, and a cancelled pick does nothing.
		try {
			// Only results from the sound picker are handled. An OK result without an intent
			// counts as an error; a cancelled pick does nothing.
			if (requestCode == pickRequestCode) {
				if (resultCode == RESULT_OK && data==null) {
					//display an error
					AppUtils.showAlert(viewSettingsGeneral.this, getString(R.string.error), getString(R.string.we_could_not_retrieve_the_returned_data));
				} else {
					if (resultCode == RESULT_OK) {
						Uri selectedSoundUri = data.getData();
						// getPathFromUri returns "" when the lookup fails, and that empty path is
						// still put in the field and stored.
						String selectedsound = getPathFromUri(selectedSoundUri);
		                soundLocationField.setText(selectedsound);
		                prefs.setString("sett_customshuttersound_loc", selectedsound);
		                if (service!=null) service.reloadSettings();
					}
				}
			}
		} catch (Exception e) {AppUtils.showAlert(viewSettingsGeneral.this, getString(R.string.error), getString(R.string.error)+": "+e.getMessage());}
	}

	@Override
	public void onBackPressed() {
		try {
			// The typed folder is given a trailing slash, so "/sdcard/shots" becomes
			// "/sdcard/shots/". Missing folders are created. If the folder still does not exist or
			// cannot be written, the screenshotultimate folder under external storage is created
			// and used instead.
			String to = saveLocationField.getText().toString();
			if (!to.endsWith("/")) to = to + "/";
			File to2 = new File(to);
			
			if (!to2.exists()) {to2.mkdirs();}
			if (!to2.exists() || !to2.canWrite()) {
				File defaultDir = new File(Environment.getExternalStorageDirectory()+"/screenshotultimate/");
				defaultDir.mkdirs();
				to = defaultDir.getAbsolutePath();
				if (!to.endsWith("/")) to = to + "/";
			}
			prefs.setString("sett_ssdir", to);
		} catch (Exception e) {}

		// The four text fields are saved only here, so leaving the screen any other way than Back
		// keeps their previous stored values.
		try {prefs.setString("sett_passwordlogin_data", passwordField.getText().toString());} catch (Exception e) {}

		//FilenameField
		try {prefs.setString("sett_ssfilename", filenameField.getText().toString());} catch (Exception e) {}

		//SoundLocationField
		try {prefs.setString("sett_customshuttersound_loc", soundLocationField.getText().toString());} catch (Exception e) {}
		
		
		// The service is told to reload after all fields are written, so it reads the new values.
		try {if (service!=null) {service.reloadSettings();}} catch (Exception e) {}
		
		// The parent is called last, so all writes and the reload happen before the activity
		// finishes.
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding can throw if binding never succeeded; the catch lets onDestroy complete
		// anyway.
		try {unbindService(serviceConnection);} catch (Exception e) {}
	}
	







	final class SoundPickClickListener implements View.OnClickListener {
        public void onClick(View v) {
        	// The labels are rebuilt on each click so they follow the current locale; their order
        	// fixes which index means which source.
        	soundSourceOptions = new String[]{getString(R.string.audio_gallery), getString(R.string.browse)};
            AlertDialog.Builder builder = new AlertDialog.Builder(viewSettingsGeneral.this);
            builder.setTitle(R.string.sound);
            builder.setItems(soundSourceOptions, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
            		if (which==0) {
            			//audio gallery
                		try {
                			// Opens the system audio picker over external media; its result
                			// arrives in onActivityResult with pickRequestCode.
                			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                			try {startActivityForResult(intent, pickRequestCode);} catch (Exception e) {AppUtils.showAlert(viewSettingsGeneral.this, getString(R.string.error), getString(R.string.activity_could_not_launched));}
                		} catch (Exception e) {}
            		} else if (which==1) {
            			//open select dialog
            			String[] FileExt = new String[]{".mp3",".ogg",".wav"};
            			// The file browser starts at the filesystem root and lists only files
            			// ending in .mp3, .ogg or .wav, plus folders.
            			AlertDialog.Builder alert2 = fileBrowserDialog.createFilteredBrowseDialog(viewSettingsGeneral.this, getString(R.string.sound), FileExt, "/");
                		fileBrowserDialog.fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            	// position indexes filePaths of the dialog built just above, which
                            	// is the list this item listener is attached to.
                            	File sel = new File(fileBrowserDialog.filePaths.get(position));
                            	
                                if (sel.isDirectory()) {
                                	if(sel.canRead()){
                                		// A readable folder is loaded into the same dialog instead
                                		// of opening a new one; an unreadable folder shows an
                                		// error and the view does not change.
                                		fileBrowserDialog.loadDirectory(fileBrowserDialog.filePaths.get(position));
                                	} else {
            							AppUtils.showAlert(viewSettingsGeneral.this, getString(R.string.error), getString(R.string.folder_can_t_be_read));
            						}
                                } else {
                                    // Picking a file saves its path immediately, unlike typing in
                                    // the field, which is saved only on Back.
                                    String selectedsound = fileBrowserDialog.filePaths.get(position);
                                    soundLocationField.setText(selectedsound);
                                    prefs.setString("sett_customshuttersound_loc", selectedsound);
                                    
    				                if (service!=null) service.reloadSettings();
                                    
                            		// Uses currentDialog because this listener has no handle on
                            		// the dialog; it was set when alert2 was shown.
                            		try {if (currentDialog!=null) currentDialog.dismiss();} catch (Exception e2) {}
                                }
                            }
                		});
                		// Stores the shown dialog so a file pick can close it.
                		try {currentDialog = alert2.show();} catch (Exception e) {}
            		}
            	}
            });
    		try {builder.show();} catch (Exception e0) {}
        }
    }
	
	final class SaveLocationBrowseClickListener implements View.OnClickListener {
        public void onClick(final View v) {try {
			String DirToStart = ScreenshotUtils.getScreenshotDir(viewSettingsGeneral.this, prefs);
			// Starts from the current screenshot folder, or from "/" when that is empty or does
			// not exist.
			if (DirToStart.equals("") || !FileUtils.fileExists(DirToStart)) {DirToStart = "/";}

			AlertDialog.Builder alert0 = fileBrowserDialog.createBrowseDialog(viewSettingsGeneral.this, getString(R.string.select), DirToStart);
			alert0.setPositiveButton(R.string.select_folder, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {try {
					// The folder selected is the one the browser is showing when the button is
					// pressed, with a slash appended.
					String selectedloc = fileBrowserDialog.currentPath+"/";

					//check if write access to folder
					try {
						File test = new File(selectedloc);
						// An unwritable folder shows an error and returns, leaving the field
						// unchanged; the button press still closes the dialog.
						if (!test.canWrite()) {
							AppUtils.showAlert(viewSettingsGeneral.this, getString(R.string.error), getString(R.string.no_write_access));
							return;
						}
					}catch (Exception e) {}

					// location_browsesavewhere remembers the last browsed folder. The field gets
					// the new path, while sett_ssdir is written only in onBackPressed.
					try {prefs.setString("location_browsesavewhere", selectedloc);} catch (Exception e2) {}
					saveLocationField.setText(selectedloc);
	           } catch (Exception e) {}} });
			alert0.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {try {
					// Cancel still records the folder being viewed in location_browsesavewhere but
					// leaves the save location field unchanged.
					String selectedloc = fileBrowserDialog.currentPath+"/";
					prefs.setString("location_browsesavewhere", selectedloc);
				} catch (Exception e2) {}try {if (currentDialog!=null) currentDialog.dismiss();} catch (Exception e2) {}}});
			currentDialog = alert0.show();
		} catch (Exception e4) {}}
	};
	






    /**
     * Resolves a content URI to a file path by reading the DATA column of the first matching row.
     * MediaStore.Images.Media.DATA is the column name shared by MediaStore media tables, so it
     * also reads audio rows. Any exception gives "".
     */
    private String getPathFromUri(Uri contentUri) {
    	String result = "";
    	try {
        String[] proj = { MediaStore.Images.Media.DATA };
        // From API 11 the query goes through the ContentResolver and the cursor is closed here. An
        // empty cursor leaves the result as "".
        if (Build.VERSION.SDK_INT>=11) {
			Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	    	if(cursor.moveToFirst()){
	             int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	             result = cursor.getString(column_index);
	    	}
        	cursor.close();
        } else {
	        // Before API 11, managedQuery is used instead. This branch moves to the first row
	        // without checking for an empty result, and an exception there is turned into "" by
	        // the catch.
	        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        result = cursor.getString(column_index);
	        cursor.close();
        }
    	} catch (Exception ee) {result = "";}
        return result;
    }


}
