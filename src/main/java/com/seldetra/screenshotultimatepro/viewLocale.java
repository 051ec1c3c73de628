/*
 * Builds, entirely in code, an edit screen for a plug-in setting stored in the incoming intent's
 * com.twofortyfouram.locale BUNDLE extra. It shows a spinner for the action and, only while that
 * action is "screenshot", a group of options: what to do after the screenshot, notification kinds,
 * timeout and countdown. Each spinner pairs a label array with a value array of equal length, so a
 * selected position indexes both. Pressing Back packs the current choices into a new Bundle, adds
 * a readable summary as the BLURB extra, sets RESULT_OK and finishes; Prefs is only read, for
 * language, theme and initial visibility.
 */
package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

public class viewLocale extends Activity {
	Prefs settings;

	/**
	 * Holds every option below the action spinner; hidden whenever the chosen action is not
	 * "screenshot".
	 */
	LinearLayout optionsLayout;
	CheckBox soundBox;
	CheckBox vibrateBox;
	CheckBox toastBox;
	CheckBox countdownBox;
	CheckBox stopServiceBox;

	Spinner onClickSpinner;
	Spinner doAfterSpinner;
	Spinner timeoutSpinner;
	
	TextView afterScreenshotLabel;
	TextView timeoutLabel;
	
	/**
	 * The incoming plug-in Bundle, or an empty one, so each read below falls back to its default.
	 */
	Bundle extras;
	
	ViewFactory viewFactory = new ViewFactory();

	/**
	 * Parallel to timeoutValues: both have 18 entries and position i of one names position i of
	 * the other, e.g. position 6 is 10 seconds.
	 */
	String[] timeoutLabels = {"0 seconds", "1 second", "2 seconds", "3 seconds", "4 seconds", "5 seconds", "10 seconds", "15 seconds", "20 seconds", "25 seconds", "30 seconds", "45 seconds", "60 seconds", "90 seconds", "120 seconds", "180 seconds", "240 seconds", "300 seconds"};
	int[] timeoutValues = {0, 1, 2, 3, 4, 5, 10, 15, 20, 25, 30, 45, 60, 90, 120, 180, 240, 300};
	
	/**
	 * Parallel to doAfterValues, seven entries each; these English labels are replaced by
	 * localized ones in onCreate.
	 */
	String[] doAfterLabels = { "Ask", "Edit", "Share", "Nothing (just save)", "Android viewer", "Android editor", "Android send"};
	String[] doAfterValues = { "ask", "edit", "share", "nothing", "androidviewer", "androideditor", "androidsend"};
	
	/**
	 * Parallel to onClickValues, four entries each; the values are the keywords the button
	 * handlers test for.
	 */
	String[] onClickLabels = { "Take screenshot", "Start service", "Stop service", "Switch service"};
	String[] onClickValues = { "screenshot", "startservice", "stopservice", "switchservice"};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Labels are rebuilt here because getString needs the activity's resources, which aren't
		// available while field initializers run; the order must stay in step with the value
		// arrays.
		timeoutLabels = new String[]{"0 "+getString(R.string.seconds), "1 "+getString(R.string.second), "2 "+getString(R.string.seconds), "3 "+getString(R.string.seconds), "4 "+getString(R.string.seconds), "5 "+getString(R.string.seconds), "10 "+getString(R.string.seconds), "15 "+getString(R.string.seconds), "20 "+getString(R.string.seconds), "25 "+getString(R.string.seconds), "30 "+getString(R.string.seconds), "45 "+getString(R.string.seconds), "60 "+getString(R.string.seconds), "90 "+getString(R.string.seconds), "120 "+getString(R.string.seconds), "180 "+getString(R.string.seconds), "240 "+getString(R.string.seconds), "300 "+getString(R.string.seconds)};
		doAfterLabels = new String[]{ getString(R.string.ask), getString(R.string.edit), getString(R.string.share), getString(R.string.nothing), "Android "+getString(R.string.viewer), "Android "+getString(R.string.editor), "Android "+getString(R.string.send)};
		onClickLabels = new String[]{ getString(R.string.take_screenshot), getString(R.string.start_service), getString(R.string.stop_service), getString(R.string.switch_service)};
		
		settings = new Prefs(viewLocale.this);

		try {
			// applyLanguage runs only when the language setting is not "auto"; both Exception and
			// Error are swallowed.
			if (!settings.getString("sett_language1", "auto").equals("auto")) ((ApplicationExtended)getApplication()).applyLanguage();
		} catch (Exception e) {
		} catch (Error e) { }
	    
		// -1 marks no stored theme; setTheme must come before setContentView at the end of
		// onCreate.
		if (settings.getInt("sett_theme", -1)!=-1) {
			try {
				setTheme(settings.getInt("sett_theme", -1));
			} catch (Exception e) {
			} catch (Error e) { }
		}
        
        // Below API 11 the title bar is removed, and that request must precede setContentView;
        // newer versions show the settings title instead.
        if (Build.VERSION.SDK_INT < 11) {
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
        	try {
    			setTitle(R.string.settings);
    		} catch(Exception e) {}
        }
        
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            try {
                // A caller without any extras skips this read; a missing key leaves extras null,
                // which is handled just below.
                extras = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            } catch (Exception e) {
            }
        }

        if (extras == null) {
            extras = new Bundle();
        }
        
        LinearLayout rootLayout = viewFactory.createVerticalLayout(this);

        ScrollView scrollMain = viewFactory.createScrollView(this);
		LinearLayout linearMain = viewFactory.createVerticalLayout(this);

		scrollMain.addView(linearMain);
		
		rootLayout.addView(scrollMain);
		
		optionsLayout = viewFactory.createVerticalLayout(this);

        linearMain.addView(viewFactory.createSeparatorTextView(this, getString(R.string.rule)));

        onClickSpinner = viewFactory.createSpinner(this, onClickLabels, false);
        linearMain.addView(onClickSpinner);
        onClickSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The selected item is identified by matching its text against onClickLabels
					// rather than by position, so this relies on the four labels being distinct; a
					// non-TextView or null view is caught.
					TextView textView = (TextView) view;
					for (int i=0; i<onClickLabels.length; i++) {
						if (onClickLabels[i].equals(textView.getText())) {
							if (onClickValues[i].equals("screenshot")) {
								optionsLayout.setVisibility(View.VISIBLE);
							} else {
								optionsLayout.setVisibility(View.GONE);
							}
							break;
						}
					}
				} catch (Exception e) {}
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
		String onclickstr; 
		onclickstr = extras.getString("sett_locale_onclickeddo");
		// A missing value defaults to "screenshot"; a value not found in onClickValues leaves the
		// spinner's selection unchanged.
		if (onclickstr==null) onclickstr="screenshot";
		for (int i=0; i<onClickValues.length; i++) {
			if (onClickValues[i].equals(onclickstr)) {
				onClickSpinner.setSelection(i);
				break;
			}
		}
        
        optionsLayout.addView(viewFactory.createSpacerTextView(this));
        afterScreenshotLabel = viewFactory.createSeparatorTextView(this, getString(R.string.after_screenshot));
        optionsLayout.addView(afterScreenshotLabel);

        doAfterSpinner = viewFactory.createSpinner(this, doAfterLabels, false);
        optionsLayout.addView(doAfterSpinner);
		String doaftervarstr = extras.getString("sett_locale_doafter"); 
		// Same lookup for the after-screenshot choice, defaulting to "ask".
		if (doaftervarstr==null) doaftervarstr="ask";
		for (int i=0; i<doAfterValues.length; i++) {
			if (doAfterValues[i].equals(doaftervarstr)) {
				doAfterSpinner.setSelection(i);
				break;
			}
		}
        
        optionsLayout.addView(viewFactory.createSpacerTextView(this));
        optionsLayout.addView(viewFactory.createSeparatorTextView(this, getString(R.string.notification)));

        // All three notification boxes start checked when their key is absent.
        vibrateBox = viewFactory.createCheckBox(this, getString(R.string.vibrate), extras.getBoolean("sett_locale_vibrate", true));
        optionsLayout.addView(vibrateBox);
        soundBox = viewFactory.createCheckBox(this, getString(R.string.sound), extras.getBoolean("sett_locale_sound", true));
        optionsLayout.addView(soundBox);
        toastBox = viewFactory.createCheckBox(this, getString(R.string.toast), extras.getBoolean("sett_locale_toast", true));
        optionsLayout.addView(toastBox);

        optionsLayout.addView(viewFactory.createSpacerTextView(this));
		timeoutLabel = viewFactory.createSeparatorTextView(this, getString(R.string.timeout));
        optionsLayout.addView(timeoutLabel);

		timeoutSpinner = viewFactory.createSpinner(this, timeoutLabels, false);
		optionsLayout.addView(timeoutSpinner);
		for (int i=0; i<timeoutValues.length; i++) {
			// A stored timeout not in the table, e.g. 7, matches nothing and leaves the selection
			// unchanged; a missing key gives 0, position 0.
			if (timeoutValues[i]==extras.getInt("sett_locale_timeout", 0)) {
				timeoutSpinner.setSelection(i);
				break;
			}
		}

        countdownBox = viewFactory.createCheckBox(this, getString(R.string.show_countdown), extras.getBoolean("sett_locale_countdown", false));
        optionsLayout.addView(countdownBox);
        
        // created for its stored value only, not shown
        stopServiceBox = viewFactory.createCheckBox(this, getString(R.string.stop_service_when_screenshot_taken), extras.getBoolean("sett_locale_stopservice", false));
        
        // The initial visibility comes from the Prefs key "sett_locale_onclickeddo", not from the
        // extras value that chose the spinner position; the listener above changes it when a
        // selection event arrives.
        if (settings.getString("sett_locale_onclickeddo", "screenshot").equals("screenshot")==false) {
        	optionsLayout.setVisibility(View.GONE);
        }
        
        linearMain.addView(optionsLayout);

        // 5 dp of horizontal padding on each side, none above or below.
        rootLayout.setPadding(AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5), 0);
        
        setContentView(rootLayout);
    }

    protected void onDestroy(){
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	/**
	 * Back is the save action: it doesn't call super, and instead builds the result and finishes;
	 * any exception skips setResult, so the caller sees a cancelled result.
	 */
	@Override
	public void onBackPressed() {
		try {
			Bundle mExtras;
			
			mExtras = new Bundle();
			mExtras.putInt("CUSTOM_VERSION", 1);
	        // Spinner positions index the value arrays directly, which is why labels and values
	        // must share their order.
	        mExtras.putString("sett_locale_onclickeddo", onClickValues[onClickSpinner.getSelectedItemPosition()]);
			mExtras.putString("sett_locale_doafter", doAfterValues[doAfterSpinner.getSelectedItemPosition()]);
			mExtras.putBoolean("sett_locale_vibrate", vibrateBox.isChecked());
			mExtras.putBoolean("sett_locale_sound", soundBox.isChecked());
			mExtras.putBoolean("sett_locale_toast", toastBox.isChecked());
			mExtras.putBoolean("sett_locale_countdown", countdownBox.isChecked());
			// stopServiceBox is never shown, so its incoming value is written back unchanged.
			mExtras.putBoolean("sett_locale_stopservice", stopServiceBox.isChecked());
			mExtras.putInt("sett_locale_timeout", timeoutValues[timeoutSpinner.getSelectedItemPosition()]);
			Intent i = new Intent();
			i.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", mExtras);
			
			// The blurb is a readable summary; for any action other than "screenshot" it is just
			// this one rule line.
			String blurb_string = getString(R.string.rule)+": "+onClickLabels[onClickSpinner.getSelectedItemPosition()];
			
			if (onClickValues[onClickSpinner.getSelectedItemPosition()].equals("screenshot")==true) {
				blurb_string = blurb_string+"\n";
				blurb_string = blurb_string+getString(R.string.after_screenshot)+": "+doAfterLabels[doAfterSpinner.getSelectedItemPosition()]+"\n";
				blurb_string = blurb_string+getString(R.string.notification)+": ";
				String temp = "";
				if (vibrateBox.isChecked()) temp = temp+getString(R.string.vibrate)+", ";
				if (soundBox.isChecked()) temp = temp+getString(R.string.sound)+", ";
				if (toastBox.isChecked()) temp = temp+getString(R.string.toast)+", ";
				// With vibrate and toast checked, temp is "<vibrate>, <toast>, " and dropping the
				// last two characters leaves "<vibrate>, <toast>"; with none checked it becomes
				// "-".
				if (temp.endsWith(", ")) temp = temp.substring(0, temp.length() - 2);
				if (temp.equals("")) temp = "-";
				blurb_string = blurb_string+temp+"\n";
				// A timeout of 1 uses the singular word, 2 or more the plural, and 0 adds no
				// timeout line at all.
				if (timeoutValues[timeoutSpinner.getSelectedItemPosition()]==1) {
					blurb_string = blurb_string+getString(R.string.timeout)+": "+timeoutValues[timeoutSpinner.getSelectedItemPosition()]+" "+getString(R.string.second)+"\n";
				} else if (timeoutValues[timeoutSpinner.getSelectedItemPosition()]>1) {
					blurb_string = blurb_string+getString(R.string.timeout)+": "+timeoutValues[timeoutSpinner.getSelectedItemPosition()]+" "+getString(R.string.seconds)+"\n";
				}
				// The countdown line only appears when there is a timeout, and being last it has
				// no trailing newline.
				if (timeoutValues[timeoutSpinner.getSelectedItemPosition()]>0) {
					if (countdownBox.isChecked()) {
						blurb_string = blurb_string+getString(R.string.show_countdown)+": "+getString(R.string.yes);
					} else {
						blurb_string = blurb_string+getString(R.string.show_countdown)+": "+getString(R.string.no);
					}
				}
			}
			i.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb_string);

			setResult(RESULT_OK, i);
		} catch(Exception e) {}
        finish();
	}
}
