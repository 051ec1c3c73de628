/*
 * Builds a settings screen for the adjustments applied to screenshots: colour-channel swaps, fixed
 * and orientation-dependent rotation, mirroring, colour effects, a text stamp, a default crop area
 * and an overlay image. Most controls write their value into Prefs straight from their own
 * listeners. The two text fields are stored only on Test, on Back, when cropping starts (the
 * custom text) and when a file is browsed (the overlay path). onCreate also starts and binds the
 * screenshot service, and the Test worker thread uses that binding to pause the service around a
 * capture. The crop picker returns its area through onActivityResult, and a volatile flag
 * coordinates the Test thread with the UI.
 */
package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldetra.screenshotultimatepro.crop.CropImage;

import java.io.File;

/**
 * Activity that owns every control and listener on this screen. The inner click listeners are
 * non-static, so they read and write its fields directly.
 */
public class viewSettingsScreenshotAdjustments extends Activity {
	
	/**
	 * Preference store that every control reads at creation and every listener writes to. It is
	 * created in onCreate and set to null in onDestroy.
	 */
	Prefs settings;
	ViewFactory viewFactory = new ViewFactory();
	/**
	 * One helper backs two dialogs here. For the first-run message dialog, its dontShowAgainBox is
	 * read in the Continue handler. For the overlay file browser, its fileList and filePaths drive
	 * the browse listener.
	 */
	FastEditDialogs fileBrowser = new FastEditDialogs();
	/**
	 * Worker of the latest Test run. Each click replaces this reference with a new thread, and
	 * nothing here joins or interrupts the old one.
	 */
	Thread testThread;
	StartMessage startMessage;
	
	Button browseButton,selectCropButton;
	Spinner overlayPosSpinner;
	TextView overlayLabel1, overlayLabel2, overlayLabel3;
	SeekBar transparencySeekBar;
	EditText overlayFileField,customTextField;

    /**
     * Final with a constant initializer, so it is a compile-time constant and can serve as a case
     * label in onActivityResult's switch. It pairs the crop request with its result.
     */
    final int cropRequestCode = 5680;
    /**
     * The crop labels start as null and are assigned in onCreate only after the crop checkbox
     * listener is attached. The listener wraps each use in its own try, so a null label does not
     * stop the other views from updating.
     */
    TextView cropXyLabel = null;
    TextView cropSizeLabel = null;
	
	/**
	 * Bound service reference. It is null until onServiceConnected runs and becomes null again
	 * after a disconnect. The Test thread skips its own capture while it is null and falls back to
	 * the latest screenshot.
	 */
	serviceAll screenshotService = null;
	/**
	 * Connection passed to bindService in onCreate and to unbindService in onDestroy. A binder of
	 * another type makes the cast throw; that exception is swallowed and the reference stays null.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			try {
				serviceAll.LocalBinder binder = (serviceAll.LocalBinder) service;
				screenshotService = binder.getService();
			} catch (Exception ex) {}
		}
		public void onServiceDisconnected(final ComponentName name) {
			screenshotService = null;
		}
	};
	
	/**
	 * Display names and stored values are parallel arrays: index i of a names array maps to index
	 * i of its values array, so both must keep the same length and order. For example, "Top right"
	 * at index 2 stores "righttop". onCreate replaces these English names with localized strings.
	 */
	String[] locationNames = new String[] {"Bottom right","Bottom left","Top right","Top left","Center"};
	String[] locationValues = new String[] {"rightbottom","leftbottom","righttop","lefttop","center"};
	String[] colorSwitchNames = new String[] {"Nothing","Switch red and green","Switch green and blue","Switch blue and red"};
	/**
	 * The empty string is both the stored value for no swap and the default read from preferences,
	 * so an unset preference selects "Nothing".
	 */
	String[] colorSwitchValues = new String[] {"","r-g","g-b","b-r"};
	String[] rotationNames = new String[] {"Nothing","-90 degrees","90 degrees","180 degrees"};
	/**
	 * Rotation values in degrees. The fixed, landscape and portrait spinners all use them, and all
	 * three show the same rotationNames list.
	 */
	int[] rotationValues = new int[] {0,-90,90,180};
	
	/**
	 * Progress dialog shown during Test. Its cancel listener clears testRunning.
	 */
	ProgressHelper progressDialog;
	/**
	 * Holds the dialog returned by the browse builder, so that picking a file can dismiss it.
	 */
	AlertDialog fileDialog;
	
	/**
	 * Image the Test run works on: the screenshot folder path with "advancedtest.png" appended.
	 */
	String testFilePath = "";
	String latestScreenshotPath = "";
	/**
	 * Marker appended to the processing name. It is "2" when the Test image is a fresh capture and
	 * empty when it is a copy of the latest screenshot. The empty case also triggers a reminder
	 * alert after the result is shown.
	 */
	String testResult = "";
	/**
	 * Volatile because the UI thread clears it in the progress dialog's cancel listener while the
	 * Test worker thread reads it between steps. Each check lets a cancel skip all the steps that
	 * remain.
	 */
	volatile boolean testRunning = false;
	/**
	 * Message of the exception that ends a Test run. The worker thread stores it here, and the UI
	 * runnable reads it to build the alert.
	 */
	String errorMessage = "";
	/**
	 * Width used for the transparency seek bar's layout params. FILL_PARENT makes the bar span its
	 * parent.
	 */
	int layoutWidth = ViewGroup.LayoutParams.FILL_PARENT;
	
    /**
     * Builds the whole screen in one pass. It sets localized labels, the theme and the title
     * before the content view, then starts and binds the service. Each section's controls are
     * appended in screen order, each initialised from Prefs and given a listener that writes back.
     * It ends with a one-time information dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Localized names must be in place before any spinner is built. The spinner listeners
		// match the shown row text against these same arrays, so the display and the lookup must
		// use identical strings.
		locationNames = new String[] {this.getString(R.string.bottom_right),this.getString(R.string.bottom_left),this.getString(R.string.top_right),this.getString(R.string.top_left),this.getString(R.string.center)};
		colorSwitchNames = new String[] {this.getString(R.string.nothing),this.getString(R.string.switch_red_and_green),this.getString(R.string.switch_green_and_blue),this.getString(R.string.switch_blue_and_red)};
		// Each rotation name is the number followed by a space and the localized word, e.g. "-90 "
		// plus the degrees string. Entry 0 reuses the localized "nothing" string.
		rotationNames = new String[] {this.getString(R.string.nothing),"-90 " + this.getString(R.string.degrees),"90 " + this.getString(R.string.degrees),"180 " + this.getString(R.string.degrees)};
		
		layoutWidth = ViewGroup.LayoutParams.FILL_PARENT;
		
        settings = new Prefs(this);
        // Creates startMessage only when it is still null.
        if(startMessage==null)
        	startMessage = new StartMessage(this);

	    // set theme
	    if(settings.getInt("sett_theme", -1)==-1) {
	    	
	    } else {
	        // A stored -1 means no theme was chosen, so the default stays. Otherwise the stored
	        // resource id is applied before setContentView so that the inflated views use it. Any
	        // Exception or Error it raises is swallowed.
	        try {
	            setTheme(settings.getInt("sett_theme", -1));
	        } catch (Exception ex) {
	            
	        } catch (Error ex) {
	            
	        }
	    }
	    
		// set title
		if (Build.VERSION.SDK_INT < 11) {
			// Below API 11, the title bar is removed instead of titled. requestWindowFeature must
			// run before content is added, which it does here, and any exception from it is
			// ignored.
			try { this.requestWindowFeature(Window.FEATURE_NO_TITLE); } catch (Exception e) {}
		} else {
			try { this.setTitle(R.string.screenshot_adjustments); } catch (Exception e) {}
		}
		
		progressDialog = new ProgressHelper(this);
		
		// The service is started only when it is not already running, but it is bound either way.
		// Binding completes asynchronously, so screenshotService stays null until
		// onServiceConnected runs.
		if(!AppUtils.isServiceRunning(this)) {
			try { startService(new Intent(this, serviceAll.class)); } catch (Exception e) {}
		}
		try { bindService(new Intent(this, serviceAll.class), serviceConnection, Context.BIND_AUTO_CREATE); } catch (Exception e) {}
		
		// The layout starts as an empty scroll container. Every section below is added to llEmpty
		// in the order it appears on screen.
		setContentView(R.layout.activity_empty_scroll);
		LinearLayout LLlayout = (LinearLayout)findViewById(R.id.llEmpty);

		LLlayout.addView(viewFactory.createSeparatorTextView(this, this.getString(R.string.switch_colors)));
		Spinner colorSwitchSwitchSpinner=viewFactory.createSpinner(this, colorSwitchNames, false);
		LLlayout.addView(colorSwitchSwitchSpinner);
		colorSwitchSwitchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// The selected row view is cast to TextView, and its text is matched against
				// colorSwitchNames; the value at the matching index is saved. For example, "Switch
				// green and blue" is index 2, so "g-b" is stored. If no name matches, nothing is
				// written.
				TextView item=(TextView)view;
				for(int i=0;i<colorSwitchNames.length;i++) {
					if(colorSwitchNames[i].equals(item.getText())) {
						String selectedvalue=colorSwitchValues[i];
						settings.setString("sett_screenshot_switchcolors", selectedvalue);
						break;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		// Selects the row whose value equals the stored preference. If none matches, this loop
		// selects nothing and writes nothing.
		for(int i=0;i<colorSwitchValues.length;i++) {
			if(colorSwitchValues[i].equals(settings.getString("sett_screenshot_switchcolors", ""))) {
				colorSwitchSwitchSpinner.setSelection(i);
				break;
			}
		}
		
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createSeparatorTextView(this, this.getString(R.string.rotate)));
		// Automatic rotation defaults to true, unlike the other checkboxes on this screen, which
		// default to false.
		CheckBox rotateAutoBox=viewFactory.createCheckBox(this, this.getString(R.string.enable_automatic_rotating), settings.getBoolean("sett_screenshot_rotate_auto_apply", true));
		LLlayout.addView(rotateAutoBox);
		rotateAutoBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_rotate_auto_apply", checked); } });
		
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createTextView(this, this.getString(R.string.always_rotate)));
		Spinner rotateSpinner=viewFactory.createSpinner(this, rotationNames, false);
		LLlayout.addView(rotateSpinner);
		rotateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// Fixed rotation uses the same lookup from text to index to degrees, stored as an
				// int. For example, "90 degrees" is index 2, so 90 is saved under
				// sett_screenshot_rotate.
				TextView item=(TextView)view;
				for(int i=0;i<rotationNames.length;i++) {
					if(rotationNames[i].equals(item.getText())) {
						int selectedvalue=rotationValues[i];
						settings.setInt("sett_screenshot_rotate", selectedvalue);
						break;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		// Example: a stored value of 180 matches index 3 and selects "180 degrees", while the
		// default of 0 selects "Nothing".
		for(int i=0;i<rotationValues.length;i++) {
			if(rotationValues[i]==settings.getInt("sett_screenshot_rotate", 0)) {
				rotateSpinner.setSelection(i);
				break;
			}
		}
		
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createTextView(this, this.getString(R.string.rotate_if_landscape)));
		Spinner rotateLandscapeSpinner=viewFactory.createSpinner(this, rotationNames, false);
		LLlayout.addView(rotateLandscapeSpinner);
		rotateLandscapeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// The landscape rotation lookup is the same, but it writes to
				// sett_screenshot_rotate_landscape.
				TextView item=(TextView)view;
				for(int i=0;i<rotationNames.length;i++) {
					if(rotationNames[i].equals(item.getText())) {
						int selectedvalue=rotationValues[i];
						settings.setInt("sett_screenshot_rotate_landscape", selectedvalue);
						break;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		for(int i=0;i<rotationValues.length;i++) {
			if(rotationValues[i]==settings.getInt("sett_screenshot_rotate_landscape", 0)) {
				rotateLandscapeSpinner.setSelection(i);
				break;
			}
		}
		
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createTextView(this, this.getString(R.string.rotate_if_portrait)));
		Spinner rotatePortraitSpinner=viewFactory.createSpinner(this, rotationNames, false);
		LLlayout.addView(rotatePortraitSpinner);
		rotatePortraitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// The portrait rotation lookup is the same, but it writes to
				// sett_screenshot_rotate_portrait.
				TextView item=(TextView)view;
				for(int i=0;i<rotationNames.length;i++) {
					if(rotationNames[i].equals(item.getText())) {
						int selectedvalue=rotationValues[i];
						settings.setInt("sett_screenshot_rotate_portrait", selectedvalue);
						break;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		for(int i=0;i<rotationValues.length;i++) {
			if(rotationValues[i]==settings.getInt("sett_screenshot_rotate_portrait", 0)) {
				rotatePortraitSpinner.setSelection(i);
				break;
			}
		}
		
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createSeparatorTextView(this, this.getString(R.string.mirror)));
		// The two mirror flags are independent booleans, so both can be on at once.
		CheckBox mirrorHorizontalBox=viewFactory.createCheckBox(this, this.getString(R.string.horizontal), settings.getBoolean("sett_screenshot_mirror_horizontal", false));
		LLlayout.addView(mirrorHorizontalBox);
		mirrorHorizontalBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_mirror_horizontal", checked); } });
		CheckBox mirrorVerticalBox=viewFactory.createCheckBox(this, this.getString(R.string.vertical), settings.getBoolean("sett_screenshot_mirror_vertical", false));
		LLlayout.addView(mirrorVerticalBox);
		mirrorVerticalBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_mirror_vertical", checked); } });
		
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createSeparatorTextView(this, this.getString(R.string.effects)));
		// Each effect is a separate boolean preference. This screen does not stop several effects
		// from being enabled together.
		CheckBox grayscaleBox=viewFactory.createCheckBox(this, this.getString(R.string.grayscale), settings.getBoolean("sett_screenshot_effects_grayscale", false));
		LLlayout.addView(grayscaleBox);
		grayscaleBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_effects_grayscale", checked); } });
		CheckBox sepiaBox=viewFactory.createCheckBox(this, this.getString(R.string.sepia), settings.getBoolean("sett_screenshot_effects_sepia", false));
		LLlayout.addView(sepiaBox);
		sepiaBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_effects_sepia", checked); } });
		CheckBox blackAndWhiteBox=viewFactory.createCheckBox(this, this.getString(R.string.black_and_white), settings.getBoolean("sett_screenshot_effects_blackandwhite", false));
		LLlayout.addView(blackAndWhiteBox);
		blackAndWhiteBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_effects_blackandwhite", checked); } });
		CheckBox alienBox=viewFactory.createCheckBox(this, this.getString(R.string.alien), settings.getBoolean("sett_screenshot_effects_alien", false));
		LLlayout.addView(alienBox);
		alienBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_effects_alien", checked); } });
		CheckBox grayTintBox=viewFactory.createCheckBox(this, this.getString(R.string.gray_tint), settings.getBoolean("sett_screenshot_effects_graytint", false));
		LLlayout.addView(grayTintBox);
		grayTintBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_effects_graytint", checked); } });
		CheckBox infraredBox=viewFactory.createCheckBox(this, this.getString(R.string.infrared), settings.getBoolean("sett_screenshot_effects_infrared", false));
		LLlayout.addView(infraredBox);
		infraredBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_effects_infrared", checked); } });
		CheckBox invertBox=viewFactory.createCheckBox(this, this.getString(R.string.invert), settings.getBoolean("sett_screenshot_effects_invert", false));
		LLlayout.addView(invertBox);
		invertBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_effects_invert", checked); } });
		CheckBox posterizeBox=viewFactory.createCheckBox(this, this.getString(R.string.posterize), settings.getBoolean("sett_screenshot_effects_posterize", false));
		LLlayout.addView(posterizeBox);
		posterizeBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_effects_posterize", checked); } });
		CheckBox solarizeBox=viewFactory.createCheckBox(this, this.getString(R.string.solarize), settings.getBoolean("sett_screenshot_effects_solarize", false));
		LLlayout.addView(solarizeBox);
		solarizeBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_effects_solarize", checked); } });
		
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createSeparatorTextView(this, this.getString(R.string.add_text)));
		LLlayout.addView(viewFactory.createTextView(this, this.getString(R.string.location)));
		Spinner locationSpinner=viewFactory.createSpinner(this, locationNames, false);
		LLlayout.addView(locationSpinner);
		// The text stamp location uses the same name and value arrays as the overlay position
		// spinner, but stores to its own key.
		locationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				TextView item=(TextView)view;
				for(int i=0;i<locationNames.length;i++) {
					if(locationNames[i].equals(item.getText())) {
						String selectedvalue=locationValues[i];
						settings.setString("sett_screenshot_text_sett_location", selectedvalue);
						break;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		for(int i=0;i<locationValues.length;i++) {
			// The default "rightbottom" matches index 0, so an unset location shows "Bottom
			// right".
			if(locationValues[i].equals(settings.getString("sett_screenshot_text_sett_location", "rightbottom"))) {
				locationSpinner.setSelection(i);
				break;
			}
		}
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createTextView(this, this.getString(R.string.show_the_following)));
		// The label is the literal word "Android" followed by the localized word for version.
		CheckBox textAndroidVersionBox=viewFactory.createCheckBox(this, "Android " + this.getString(R.string.version), settings.getBoolean("sett_screenshot_text_androidversion", false));
		LLlayout.addView(textAndroidVersionBox);
		textAndroidVersionBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_text_androidversion", checked); } });
		CheckBox textWifiIPBox=viewFactory.createCheckBox(this, this.getString(R.string.wifi_ip), settings.getBoolean("sett_screenshot_text_wifiip", false));
		LLlayout.addView(textWifiIPBox);
		textWifiIPBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_text_wifiip", checked); } });
		CheckBox textDateTimeBox=viewFactory.createCheckBox(this, this.getString(R.string.date_and_time), settings.getBoolean("sett_screenshot_text_datetime", false));
		LLlayout.addView(textDateTimeBox);
		textDateTimeBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_text_datetime", checked); } });
		CheckBox textDeviceInfoBox=viewFactory.createCheckBox(this, this.getString(R.string.device_information), settings.getBoolean("sett_screenshot_text_generaldeviceinformation", false));
		LLlayout.addView(textDeviceInfoBox);
		textDeviceInfoBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton SButton, boolean checked) { settings.setBoolean("sett_screenshot_text_generaldeviceinformation", checked); } });
		
		//custom
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createTextView(this, this.getString(R.string.custom_text)));
		// The custom text field has no change listener. Its trimmed text is saved only by Test, by
		// the crop Select button and by Back.
		customTextField = viewFactory.createEditText(this, settings.getString("sett_screenshot_text_customtxt", ""));
		LLlayout.addView(customTextField);
		
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createSeparatorTextView(this, this.getString(R.string.set_default_crop_area)));
		CheckBox cropEnableBox=viewFactory.createCheckBox(this, this.getString(R.string.enable), settings.getBoolean("sett_screenshot_crop_enable", false));
		LLlayout.addView(cropEnableBox);
		// Stores the flag, then shows or hides both crop labels and the Select button to match.
		// Each view is updated in its own try, so one failure does not block the rest.
		cropEnableBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton SButton, boolean checked) {
				try { settings.setBoolean("sett_screenshot_crop_enable", checked); } catch (Exception e) {}
                if(checked) {
                    try { cropXyLabel.setVisibility(View.VISIBLE); } catch (Exception e) {}
                    try { cropSizeLabel.setVisibility(View.VISIBLE); } catch (Exception e) {}
                    try { selectCropButton.setVisibility(View.VISIBLE); } catch (Exception e) {}
                } else {
                    try { cropXyLabel.setVisibility(View.GONE); } catch (Exception e) {}
                    try { cropSizeLabel.setVisibility(View.GONE); } catch (Exception e) {}
                    try { selectCropButton.setVisibility(View.GONE); } catch (Exception e) {}
                }
			}
		});

		
        // When all four stored crop values are 0, the area counts as unset and both labels end in
        // "-". Otherwise they show the numbers. For example, x=10, y=20, width=300, height=400
        // gives "x/y: 10/20" and "width/height: 300/400" after the localized crop word.
        try {
            // set cropped area text
            if (settings.getInt("sett_screenshot_crop_x", 0) == 0
                    && settings.getInt("sett_screenshot_crop_y", 0) == 0
                    && settings.getInt("sett_screenshot_crop_width", 0) == 0
                    && settings.getInt("sett_screenshot_crop_height", 0) == 0) {
                try { cropXyLabel = viewFactory.createTextView(this,this.getString(R.string.crop)+" x/y: -"); } catch (Exception e) {}
                try { cropSizeLabel = viewFactory.createTextView(this,this.getString(R.string.crop)+" "+this.getString(R.string.width)+"/"+this.getString(R.string.height)+": -"); } catch (Exception e) {}
            } else {
                try { cropXyLabel = viewFactory.createTextView(this,this.getString(R.string.crop)+" x/y: "
                        +settings.getInt("sett_screenshot_crop_x", 0)
                        +"/"+settings.getInt("sett_screenshot_crop_y", 0)
                        ); } catch (Exception e) {}
                
                try { cropSizeLabel = viewFactory.createTextView(this,this.getString(R.string.crop)+" "+this.getString(R.string.width)+"/"+this.getString(R.string.height)+": "
                        +settings.getInt("sett_screenshot_crop_width", 0)
                        +"/"+settings.getInt("sett_screenshot_crop_height", 0)
                        ); } catch (Exception e) {}
            }
            // If creating a label failed, it is still null, and this addView throws. The shared
            // outer try then skips adding both labels.
            LLlayout.addView(cropXyLabel);
            LLlayout.addView(cropSizeLabel);
        } catch (Exception e) {}
                
        // The Select button launches the crop picker through CropClickListener.
        selectCropButton=viewFactory.createButton(this);
        selectCropButton.setText(R.string.select);
        selectCropButton.setOnClickListener(new CropClickListener());
        LLlayout.addView(selectCropButton);
		
		// Initial visibility follows the stored enable flag. The checkbox listener keeps it in
		// step on later toggles.
		if(!settings.getBoolean("sett_screenshot_crop_enable", false)) {
            try { cropXyLabel.setVisibility(View.GONE); } catch (Exception e) {}
            try { cropSizeLabel.setVisibility(View.GONE); } catch (Exception e) {}
            try { selectCropButton.setVisibility(View.GONE); } catch (Exception e) {}
		}
		
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createSeparatorTextView(this, this.getString(R.string.set_overlay_image)));
		CheckBox overlayEnableBox=viewFactory.createCheckBox(this, this.getString(R.string.enable), settings.getBoolean("sett_screenshot_overlayimagess_enable", false));
		LLlayout.addView(overlayEnableBox);
		// Stores the flag and toggles all seven overlay views together. Those views are created
		// below, before the user can toggle the box.
		overlayEnableBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton SButton, boolean checked) {
				settings.setBoolean("sett_screenshot_overlayimagess_enable", checked);
				if(checked) {
					try { overlayLabel1.setVisibility(View.VISIBLE); } catch (Exception e) {}
					try { overlayLabel2.setVisibility(View.VISIBLE); } catch (Exception e) {}
					try { overlayLabel3.setVisibility(View.VISIBLE); } catch (Exception e) {}
					try { overlayPosSpinner.setVisibility(View.VISIBLE); } catch (Exception e) {}
					try { overlayFileField.setVisibility(View.VISIBLE); } catch (Exception e) {}
					try { browseButton.setVisibility(View.VISIBLE); } catch (Exception e) {}
					try { transparencySeekBar.setVisibility(View.VISIBLE); } catch (Exception e) {}
				} else {
					try { overlayLabel1.setVisibility(View.GONE); } catch (Exception e) {}
					try { overlayLabel2.setVisibility(View.GONE); } catch (Exception e) {}
					try { overlayLabel3.setVisibility(View.GONE); } catch (Exception e) {}
					try { overlayPosSpinner.setVisibility(View.GONE); } catch (Exception e) {}
					try { overlayFileField.setVisibility(View.GONE); } catch (Exception e) {}
					try { browseButton.setVisibility(View.GONE); } catch (Exception e) {}
					try { transparencySeekBar.setVisibility(View.GONE); } catch (Exception e) {}
				}
			}
		});
		// The overlay labels begin with "\n", which leaves a blank line above each of them.
		overlayLabel1=viewFactory.createTextView(this, "\n"+this.getString(R.string.position));
		LLlayout.addView(overlayLabel1);
		overlayPosSpinner=viewFactory.createSpinner(this, locationNames, false);
		LLlayout.addView(overlayPosSpinner);
		// Same text-to-value lookup as the stamp location spinner, but stored under the overlay's
		// own location key.
		overlayPosSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				TextView item=(TextView)view;
				for(int i=0;i<locationNames.length;i++) {
					if(locationNames[i].equals(item.getText())) {
						String selectedvalue=locationValues[i];
						settings.setString("sett_screenshot_overlayimagess_location", selectedvalue);
						break;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		for(int i=0;i<locationValues.length;i++) {
			if(locationValues[i].equals(settings.getString("sett_screenshot_overlayimagess_location", "rightbottom"))) {
				overlayPosSpinner.setSelection(i);
				break;
			}
		}
		overlayLabel2=viewFactory.createTextView(this, "\n"+this.getString(R.string.transparency));
		LLlayout.addView(overlayLabel2);
		// The bar ranges from 0 to 255 and defaults to 140. The value is saved only when the user
		// releases the thumb, not on each progress change.
		transparencySeekBar = new SeekBar(this);
		transparencySeekBar.setMax(255);
		transparencySeekBar.setProgress(settings.getInt("sett_screenshot_overlayimagess_transp", 140));
		ViewGroup.LayoutParams seekbarLayoutParams = new ViewGroup.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		transparencySeekBar.setLayoutParams(seekbarLayoutParams);
		transparencySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
			public void onStopTrackingTouch(SeekBar seekBar) {
				int currentvalue = seekBar.getProgress();
				settings.setInt("sett_screenshot_overlayimagess_transp", currentvalue);
			}
		});
		LLlayout.addView(transparencySeekBar);
		overlayLabel3=viewFactory.createTextView(this, "\n"+this.getString(R.string.browse));
		LLlayout.addView(overlayLabel3);
		// The overlay path field starts from the stored path. Browse fills it and saves it at
		// once, while typed edits are saved only on Test or Back.
		overlayFileField = viewFactory.createEditText(this, settings.getString("sett_screenshot_overlayimagess_locfile", ""));
		LLlayout.addView(overlayFileField);
		browseButton=viewFactory.createButton(this);
		browseButton.setText(R.string.browse);
		browseButton.setOnClickListener(new BrowseClickListener());
		LLlayout.addView(browseButton);
		
		// Same show/hide rule as the overlay checkbox listener, applied once at startup from the
		// stored flag.
		if(settings.getBoolean("sett_screenshot_overlayimagess_enable", false)) {
			try { overlayLabel1.setVisibility(View.VISIBLE); } catch (Exception e) {}
			try { overlayLabel2.setVisibility(View.VISIBLE); } catch (Exception e) {}
			try { overlayLabel3.setVisibility(View.VISIBLE); } catch (Exception e) {}
			try { overlayPosSpinner.setVisibility(View.VISIBLE); } catch (Exception e) {}
			try { overlayFileField.setVisibility(View.VISIBLE); } catch (Exception e) {}
			try { browseButton.setVisibility(View.VISIBLE); } catch (Exception e) {}
			try { transparencySeekBar.setVisibility(View.VISIBLE); } catch (Exception e) {}
		} else {
			try { overlayLabel1.setVisibility(View.GONE); } catch (Exception e) {}
			try { overlayLabel2.setVisibility(View.GONE); } catch (Exception e) {}
			try { overlayLabel3.setVisibility(View.GONE); } catch (Exception e) {}
			try { overlayPosSpinner.setVisibility(View.GONE); } catch (Exception e) {}
			try { overlayFileField.setVisibility(View.GONE); } catch (Exception e) {}
			try { browseButton.setVisibility(View.GONE); } catch (Exception e) {}
			try { transparencySeekBar.setVisibility(View.GONE); } catch (Exception e) {}
		}
			
		
		LLlayout.addView(viewFactory.createSpacerTextView(this));
		LLlayout.addView(viewFactory.createSeparatorTextView(this, this.getString(R.string.test)));
		Button testAdjustButton=viewFactory.createButton(this);
		testAdjustButton.setText(R.string.test);
		// Runs the full capture-and-process test through TestClickListener.
		testAdjustButton.setOnClickListener(new TestClickListener());
		LLlayout.addView(testAdjustButton);
		
		// The dialog appears while the flag is false. Continue stores the checkbox state, so
		// leaving the box unchecked means the dialog shows again on the next visit. Closing the
		// dialog any other way leaves the flag unchanged.
		if(!settings.getBoolean("mssg_settingsadvsdr4t", false)) {
			AlertDialog.Builder builder = fileBrowser.createMessageDialog(this, this.getString(R.string.information), this.getString(R.string.ss_adj_apply_to_every_ss));
			builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads the checkbox that the createMessageDialog call above set up on
					// fileBrowser.
					boolean dontshowagain = fileBrowser.dontShowAgainBox.isChecked();
					settings.setBoolean("mssg_settingsadvsdr4t", dontshowagain);
				}
			});
			try { builder.show(); } catch (Exception e) {}
		}
    }

    /**
     * Handles only a successful crop result; other request codes and cancelled results do nothing.
     * The picker returns four ints in the extras. -1, the default for a missing key, in any of
     * them means the area was not returned, so an error is shown and nothing is saved. Other
     * negative values are stored as 0. Example: x=10, y=20, width=300, height=400 are all stored,
     * and the labels are updated.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if( resultCode == RESULT_OK ) {
            switch(requestCode) {
                case cropRequestCode :
                    try {
                        // A null Intent or missing extras throws here. The outer catch swallows
                        // it, leaving the preferences and labels unchanged.
                        Bundle extras = data.getExtras();
                        int cropX = extras.getInt("crop_x", -1);
                        int cropY = extras.getInt("crop_y", -1);
                        int cropWidth = extras.getInt("crop_width", -1);
                        int cropHeight = extras.getInt("crop_height", -1);

                        if(cropX==-1 || cropY==-1 || cropWidth==-1 || cropHeight==-1) {
                        	AppUtils.showAlert(this, this.getString(R.string.error), this.getString(R.string.the_crop_area_couldn_t_be_retrieved));
                            return;
                        }

                        if(cropX>=0) {
                            settings.setInt("sett_screenshot_crop_x", cropX);
                        } else {
                            settings.setInt("sett_screenshot_crop_x", 0);
                        }

                        if(cropY>=0) {
                            settings.setInt("sett_screenshot_crop_y", cropY);
                        } else {
                            settings.setInt("sett_screenshot_crop_y", 0);
                        }

                        if(cropWidth>=0) {
                            settings.setInt("sett_screenshot_crop_width", cropWidth);
                        } else {
                            settings.setInt("sett_screenshot_crop_width", 0);
                        }

                        if(cropHeight>=0) {
                            settings.setInt("sett_screenshot_crop_height", cropHeight);
                        } else {
                            settings.setInt("sett_screenshot_crop_height", 0);
                        }

                        // The labels are set from the returned numbers, and each update has its
                        // own try in case a label is null.
                        try { cropXyLabel.setText(this.getString(R.string.crop)+" x/y: "+cropX+"/"+cropY); } catch (Exception e) {} 
                        try { cropSizeLabel.setText(this.getString(R.string.crop)+" "+this.getString(R.string.width)+"/"+this.getString(R.string.height)+": "+cropWidth+"/"+cropHeight); } catch (Exception e) {}

                        AppUtils.showAlert(this, this.getString(R.string.information), this.getString(R.string.saved)+"!");
                    } catch (Exception ex) {

                    }

            }
        }
    }
	
	/**
	 * Saves both text fields first so that processing reads their current values. It then shows a
	 * cancellable progress dialog and runs the capture, fallback, processing and display steps on
	 * a new thread. All UI work from that thread is posted back through runOnUiThread.
	 */
	final class TestClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Set before the dialog shows, so a cancel at any time after it is kept.
			testRunning = true;
			settings.setString("sett_screenshot_text_customtxt", customTextField.getText().toString().trim());
			settings.setString("sett_screenshot_overlayimagess_locfile", overlayFileField.getText().toString().trim());
			progressDialog.show(getString(R.string.preparing)+"...", true, new OnCancelListener() { public void onCancel(DialogInterface dialog) { testRunning = false; } });
			testThread = new Thread(new Runnable() { public void run() {
				// The flag was set true by the click, so later checks see it as false only
				// after a cancel or a failure such as no screenshot being found.
				try {
					// Cleared at the start of each run so that a marker from an earlier run cannot
					// carry over.
					testResult = "";

					String saveFolder = "";
					if(testRunning)  {
						saveFolder = ScreenshotUtils.getScreenshotDir(viewSettingsScreenshotAdjustments.this,settings);
						// create the folder
						new File(saveFolder).mkdirs();
					}
					// If the run was cancelled before the folder step, saveFolder is still empty
					// and this path is just the bare file name. All the later steps are skipped by
					// the flag.
					testFilePath = saveFolder + "advancedtest.png";
					// a test file left by an earlier test is no fresh capture
					try { new File(testFilePath).delete(); } catch (Exception e) {}
					if(testRunning)  {
						try {
							// Captures only while the service is bound. It pauses the service,
							// captures with the stored method (default "noroot16") and image
							// format (default "png"), and resumes it afterwards. A first result
							// element of "ok" marks a fresh capture with "2". Any other result
							// deletes whatever file is at the test path, which leads to the
							// fallback below.
							if(screenshotService!=null) {
								screenshotService.pauseForCapture();
								String captureMethod = settings.getString("sett_capturemethod_type", "noroot16");					
								String result = ScreenshotProcessor.captureToFile(viewSettingsScreenshotAdjustments.this, captureMethod, saveFolder, "advancedtest.png", settings.getString("sett_imageformat", "png"))[0];
								if(!result.equals("ok")) {
									try { new File(testFilePath).delete(); } catch (Exception e) {}
								} else {
									testResult = "2";
								}								
								screenshotService.resumeAfterCapture();
							}
						} catch (Exception e) { }
					}
					if(testRunning)  {
						try {
							// without a fresh test capture, use a copy of the latest screenshot
							if(!new File(testFilePath).exists()) {
								// An empty path means the folder holds no screenshot. The error is
								// posted to the UI and the flag is cleared, so the copy, the
								// processing and the viewer are all skipped.
								latestScreenshotPath = ScreenshotUtils.getLatestImagePath(ScreenshotUtils.getScreenshotDir(viewSettingsScreenshotAdjustments.this, settings));
								if(latestScreenshotPath.equals("")) {
									runOnUiThread(new Runnable() { public void run() { 
										try { progressDialog.dismiss(); } catch (Exception e) {}
										try { AppUtils.showAlert(viewSettingsScreenshotAdjustments.this, getString(R.string.error), getString(R.string.no_screenshot_could_be_found_so_first_take_a_screenshot_to_continue)); } catch (Exception e) {} 
									} } );
									testRunning = false;
								}
								if(testRunning)  {
									ScreenshotUtils.copyFile(latestScreenshotPath, testFilePath);
								}
								// An empty marker means the test image is a copy of the latest
								// screenshot, which later triggers the reminder alert.
								testResult = "";
							} else {
								// The file exists only if the capture above succeeded, since any
								// earlier test file was deleted.
								testResult = "2";
							}
						} catch(Exception e) { }
					}
					if(testRunning)  {
						// Processes the test image in place. The last argument is
						// "screenshotadjustments" plus the marker, e.g. "screenshotadjustments2"
						// after a fresh capture.
						ScreenshotProcessor.saveProcessedScreenshot(viewSettingsScreenshotAdjustments.this, settings, testFilePath, "screenshotadjustments"+testResult);
					}
						
					// show
					if(!testRunning) {
						// A cancelled or failed run only dismisses the progress dialog.
						runOnUiThread(new Runnable() { public void run() { try { progressDialog.dismiss(); } catch (Exception e) {} } } );
					} else {
						runOnUiThread(new Runnable() { public void run() {
							try { progressDialog.dismiss(); } catch (Exception e) {} 
							try { 
								Intent intent = new Intent(); 
								intent.setAction(android.content.Intent.ACTION_VIEW); 
								intent.setDataAndType(Uri.parse("file://" + testFilePath), "image/*"); 
								startActivity(intent);
							} catch (Exception e) {} 
							try {
								// Shown only when the test used a copy of the latest screenshot
								// rather than a fresh capture.
								if(testResult.equals("")) {
									AppUtils.showAlert(viewSettingsScreenshotAdjustments.this, getString(R.string.information), getString(R.string.adj_applied_last_take_remember));
								}
							} catch (Exception e) {}
						} } );
					}
				} catch (Exception ex) {
					// Any exception that escapes the steps ends the run. Its message is shown
					// after the progress dialog is dismissed. A null message is shown as the text
					// "null", since it is concatenated into the string.
					errorMessage = ex.getMessage();
					try {
						runOnUiThread(new Runnable() { public void run() { 
							try { progressDialog.dismiss(); } catch (Exception e) {} 
							AppUtils.showAlert(viewSettingsScreenshotAdjustments.this, getString(R.string.information), getString(R.string.error)+":\n\n"+errorMessage); 
						} } );
					} catch (Exception ex2) {
						
					}
				}
			}});
			// The thread is started only after the progress dialog is showing and both text fields
			// are saved.
			testThread.start();
			
		}
	}
	
	/**
	 * Saves the custom text, then opens the crop picker on the newest screenshot. If there is
	 * none, it shows an error instead. The extras ask for crop mode without scaling and with data
	 * returned. The result comes back to onActivityResult under cropRequestCode.
	 */
	final class CropClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
            // save the settings
            settings.setString("sett_screenshot_text_customtxt", customTextField.getText().toString().trim());

            if(ScreenshotUtils.getLatestImagePath(ScreenshotUtils.getScreenshotDir(viewSettingsScreenshotAdjustments.this,settings)).equals("")) {
                AppUtils.showAlert(viewSettingsScreenshotAdjustments.this, getString(R.string.error), getString(R.string.no_screenshot_could_be_found_so_first_take_a_screenshot_to_continue));
            } else {
                try {
                    Intent intent = new Intent(viewSettingsScreenshotAdjustments.this, CropImage.class);
                    // Looks up the newest image again, builds a file URI from it and passes it as
                    // the image for the picker to crop.
                    intent.setData(Uri.fromFile(new File(ScreenshotUtils.getLatestImagePath(ScreenshotUtils.getScreenshotDir(viewSettingsScreenshotAdjustments.this, settings)))));
                    intent.putExtra("crop", "true");
                    intent.putExtra("scale", false);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, cropRequestCode);
                } catch (Exception ex) {

                }
            }
		}
	}
	
	/**
	 * Opens a browser rooted at "/" that lists the given image extensions. The item listener is
	 * attached to fileBrowser.fileList after the builder creates it and before the dialog is
	 * shown.
	 */
	final class BrowseClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			String[] imageTypes = {".jpg",".png",".jpeg",".gif",".tiff",".bmp"};
			AlertDialog.Builder builder = fileBrowser.createFilteredBrowseDialog(viewSettingsScreenshotAdjustments.this, getString(R.string.select), imageTypes,"/");
			fileBrowser.fileList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// filePaths is indexed by list position, so it must stay in step with the rows
					// that fileList displays.
					File sel = new File(fileBrowser.filePaths.get(position));
					// Tapping a readable folder loads it into the same dialog, and an unreadable
					// folder shows an error. Tapping a file fills the field, saves the path at
					// once and closes the dialog.
					if (sel.isDirectory()) {
						if(sel.canRead()) {
							fileBrowser.loadDirectory(fileBrowser.filePaths.get(position));
						} else {
							AppUtils.showAlert(viewSettingsScreenshotAdjustments.this, getString(R.string.error), getString(R.string.folder_can_t_be_read));
						}
					}
					else {
						String filepath = fileBrowser.filePaths.get(position);
						overlayFileField.setText(filepath);
						settings.setString("sett_screenshot_overlayimagess_locfile", filepath);
						
						// fileDialog is assigned from builder.show() below, which happens before
						// the user can tap any row.
						try { if(fileDialog!=null) fileDialog.dismiss(); } catch(Exception e) {}
					}
				}
			});
			try { fileDialog=builder.show(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Saves both text fields before the default back handling finishes the activity. Each save has
	 * its own try, so a failure in one still lets the other save.
	 */
	@Override
	public void onBackPressed() {
		try {
			settings.setString("sett_screenshot_text_customtxt", customTextField.getText().toString().trim());
		} catch (Exception e) { }
		try {
			settings.setString("sett_screenshot_overlayimagess_locfile", overlayFileField.getText().toString().trim());
		} catch (Exception e) { }
		super.onBackPressed();
	}
	
	@Override
	public void onPause() {
		try{if(startMessage!=null) { }} catch(Exception e) {}
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		try{if(startMessage!=null) { }} catch(Exception e) {}
	}
	/**
	 * Releases the file browser's resources, drops the references it holds, clears StartMessage's
	 * context and unbinds the service before calling super. unbindService throws when the service
	 * is not bound, and that exception is caught here.
	 */
	@Override
	public void onDestroy() {
		try{if(startMessage!=null) { }} catch(Exception e) {}
		try {
			try { fileBrowser.releaseResources(); } catch (Exception e) {}
			try { fileBrowser=null; } catch (Exception e) {}
			try { settings=null; } catch (Exception e) {}
			try { startMessage.clearContext(); } catch (Exception e) {}
			try { startMessage=null; } catch (Exception e) {}
		} catch (Error e) { }
		try { unbindService(serviceConnection); } catch (Exception e) {}
		super.onDestroy();
	}
	
	
	

}
