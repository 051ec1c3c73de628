package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.os.Bundle;

/**
 * English help for devices where no capture method works: how to enable capture without root, and
 * the other ways to take a screenshot.
 */
public class viewSettingsCaptureMethodNoCaptureMethodHelp extends Activity {

    /**
     * Each row is a heading and a text string id; showSections reads entries 0 and 1, so every row
     * needs both.
     */
    static final int[][] SECTIONS = {
        {R.string.no_capture_method_help, R.string.no_capture_method_help_txt_whatitis},
        {R.string.capture_methods, R.string.take_ss_on_ics},
        {R.string.folder_listener, R.string.use_other_trigger_auto_detect},
        {R.string.information, R.string.doesnt_work_contact_email},
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same theme, title and layout as the main help page.
        viewSettingsHelp.showSections(this, R.string.no_capture_method_help, SECTIONS);
    }
}
