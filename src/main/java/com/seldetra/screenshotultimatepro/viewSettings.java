/*
 * Builds the settings menu screen as a list of sections, each a heading, a short description and a
 * button that opens one settings screen (general, triggers, capture methods, screenshot
 * adjustments, help, log). Before any view is inflated it applies a stored theme and handles the
 * title bar by API level, and both steps must come before setContentView. The help section appears
 * only when the language code resource is not "en", and the log description gets the same
 * English-only prefix in that case. onDestroy releases the dialog helper and the start message's
 * context.
 */
package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class viewSettings extends Activity {

    /**
     * Builds the headings, descriptions, buttons and spacers that make up every section below.
     */
    ViewFactory viewFactory = new ViewFactory();
    /**
     * Held only so onDestroy can release its resources; nothing on this screen opens a dialog
     * through it.
     */
    FastEditDialogs dialogHelper = new FastEditDialogs();
    Prefs prefs;
    StartMessage startMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new Prefs(viewSettings.this);
        // Created only when not already set, so a value already in the field is reused rather than
        // replaced.
        if (startMessage==null) {
            startMessage = new StartMessage(this);
        }
    	// -1 is the "no theme stored" sentinel, so the default theme stays unless a resource id
    	// was saved; both Exception and Error are swallowed so a bad stored id cannot stop the
    	// screen from opening.
    	if (prefs.getInt("sett_theme", -1)!=-1)	{
        	try { setTheme(prefs.getInt("sett_theme", -1)); } catch (Exception ex) { } catch (Error ex) { }
    	}
        // Below API 11 the title bar is removed, and requestWindowFeature only works before
        // setContentView; from API 11 on the bar stays and shows the settings title.
        if (Build.VERSION.SDK_INT<11) { 
        	try { requestWindowFeature(Window.FEATURE_NO_TITLE); } catch (Exception e) {}
        } else { 
        	try { setTitle(R.string.settings); } catch (Exception e) {}
        }
        setContentView(R.layout.activity_empty_scroll);

        // Every section is appended to this container in the order of the addView calls, which
        // sets the on-screen order.
        LinearLayout lls1 = (LinearLayout) findViewById(R.id.llEmpty);

        lls1.addView(viewFactory.createSeparatorTextView(this, getString(R.string.general)));
        lls1.addView(viewFactory.createTextView(this, getString(R.string.general_txt_sett_savefold_etc)));
        Button mySettingsGeneral = viewFactory.createWeightedButton(this);
        mySettingsGeneral.setText(R.string.settings);
        mySettingsGeneral.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Explicit intent to the general settings screen; a failed start is ignored
                    // and the menu stays open.
                    Intent mIntent = new Intent(viewSettings.this, viewSettingsGeneral.class);
                    startActivity(mIntent);
                } catch (Exception e) {}
            }
        });
        lls1.addView(mySettingsGeneral);

        // A spacer separates this section from the next; the same pattern repeats between all
        // sections.
        lls1.addView(viewFactory.createSpacerTextView(this));


        lls1.addView(viewFactory.createSeparatorTextView(this, getString(R.string.trigger_methods)));
        lls1.addView(viewFactory.createTextView(this, getString(R.string.trigger_methods_txt_whatitis)));
        Button mySettingsTrigger = viewFactory.createWeightedButton(this);
        mySettingsTrigger.setText(R.string.triggers);
        mySettingsTrigger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent mIntent = new Intent(viewSettings.this, viewSettingsTrigger.class);
                    startActivity(mIntent);
                } catch (Exception e) {}
            }
        });
        lls1.addView(mySettingsTrigger);

        
        lls1.addView(viewFactory.createSpacerTextView(this));


        lls1.addView(viewFactory.createSeparatorTextView(this, getString(R.string.capture_methods)));
        lls1.addView(viewFactory.createTextView(this, getString(R.string.capture_methods_txt_whatitis)));
        Button mySettingsCaptmethod = viewFactory.createWeightedButton(this);
        mySettingsCaptmethod.setText(R.string.capture_methods);
        mySettingsCaptmethod.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent mIntent = new Intent(viewSettings.this, viewSettingsCaptureMethod.class);
                    startActivity(mIntent);
                } catch (Exception e) {}
            }
        });
        lls1.addView(mySettingsCaptmethod);


        lls1.addView(viewFactory.createSpacerTextView(this));



        lls1.addView(viewFactory.createSeparatorTextView(this, getString(R.string.screenshot_adjustments)));
        lls1.addView(viewFactory.createTextView(this, getString(R.string.screenshot_adj_txt_whatitis)));
        Button mySettingsScreenshotPostadj = viewFactory.createWeightedButton(this);
        mySettingsScreenshotPostadj.setText(R.string.adjustments);
        mySettingsScreenshotPostadj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent mIntent = new Intent(viewSettings.this, viewSettingsScreenshotAdjustments.class);
                    startActivity(mIntent);
                } catch (Exception e) {}
            }
        });
        lls1.addView(mySettingsScreenshotPostadj);


        // The help section is added only for non-English builds; if reading the language resource
        // throws, the whole section is skipped rather than half-built.
        try {
            if (!"en".equals(getString(R.string.this_language_short))) {

                lls1.addView(viewFactory.createSpacerTextView(this));

                lls1.addView(viewFactory.createSeparatorTextView(this, getString(R.string.help)));
                // The description reads as the English-only text, then "! ", then the help
                // description, warning that the help screen is not translated.
                lls1.addView(viewFactory.createTextView(this, getString(R.string.english_only)+"! "+getString(R.string.help_txt_whatisit)));
                Button mySettingsHelp = viewFactory.createWeightedButton(this);
                mySettingsHelp.setText(R.string.help);
                mySettingsHelp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent mIntent = new Intent(viewSettings.this, viewSettingsHelp.class);
                            startActivity(mIntent);
                        } catch (Exception e) {}
                    }
                });
                lls1.addView(mySettingsHelp);

            }
        } catch (Exception e) {
        }


        lls1.addView(viewFactory.createSpacerTextView(this));



        lls1.addView(viewFactory.createSeparatorTextView(this, getString(R.string.log)));
        String temp = getString(R.string.log_txt_whatitis);
        try {
            // Same English-only check as the help section, but here it only prefixes the text; the
            // log section is always shown.
            if (!"en".equals(getString(R.string.this_language_short))) { temp=getString(R.string.english_only)+"! "+temp; }
        } catch (Exception e) { } 
        lls1.addView(viewFactory.createTextView(this, temp));
        Button mySettingsLog = viewFactory.createWeightedButton(this);
        mySettingsLog.setText(R.string.log);
        mySettingsLog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent mIntent = new Intent(viewSettings.this, viewSettingsLog.class);
                    startActivity(mIntent);
                } catch (Exception e) {}
            }
        });
        lls1.addView(mySettingsLog);

    }
    
    
    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Each cleanup step has its own try so a failure in one does not skip the rest; clearContext
     * runs before the reference is dropped, and super.onDestroy is called last, outside the
     * guarded block.
     */
    public void onDestroy() {
        try {
        	try { dialogHelper.releaseResources(); } catch (Exception e) {}
            try { dialogHelper = null; } catch (Exception e) {}
            try { prefs = null; } catch (Exception e) {}
            try { startMessage.clearContext(); } catch (Exception e) {}
            try { startMessage = null; } catch (Exception e) {}
        } catch (Error e) { }
    	super.onDestroy();
    }
    
}
