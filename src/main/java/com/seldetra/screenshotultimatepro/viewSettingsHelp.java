package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * English help page: a heading and an explanation for each part of the app, in the plain style of
 * the settings screens.
 */
public class viewSettingsHelp extends Activity {

    /** Pairs of heading and text, shown in this order. */
    static final int[][] SECTIONS = {
        {R.string.help, R.string.help_txt_whatisit},
        {R.string.trigger_methods, R.string.trigger_methods_explain_txt1},
        {R.string.capture_methods, R.string.capture_methods_txt_whatitis},
        {R.string.detect, R.string.detect_txt_whatitis},
        {R.string.manual, R.string.manual_txt_whatitis},
        {R.string.no_capture_method_help, R.string.no_capture_method_help_txt_whatitis},
        {R.string.folder_listener, R.string.folder_listener_txt_whatisit},
        {R.string.screenshot_adjustments, R.string.screenshottaken_wrongcolors_mssg},
        {R.string.information, R.string.doesnt_work_contact_email},
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSections(this, R.string.help, SECTIONS);
    }

    /**
     * The preamble of the settings screens (stored theme, title or no title bar), then each
     * heading and text, with the placeholders filled in.
     */
    static void showSections(Activity activity, int title, int[][] sections) {
        Prefs prefs = new Prefs(activity);
        // -1 means no theme is stored. The theme has to be set before setContentView below, or it
        // does not affect the inflated views.
        if (prefs.getInt("sett_theme", -1)!=-1) {
            try { activity.setTheme(prefs.getInt("sett_theme", -1)); } catch (Exception ex) { } catch (Error ex) { }
        }
        // requestWindowFeature throws once content is set, so it must stay before setContentView.
        // Below API 11 the title bar is hidden; later versions show the given title.
        if (Build.VERSION.SDK_INT<11) {
            try { activity.requestWindowFeature(Window.FEATURE_NO_TITLE); } catch (Exception e) {}
        } else {
            try { activity.setTitle(title); } catch (Exception e) {}
        }
        activity.setContentView(R.layout.activity_empty_scroll);

        LinearLayout lls1 = (LinearLayout) activity.findViewById(R.id.llEmpty);
        // An empty array adds no views, which leaves just the empty scroll list for the caller to
        // fill.
        for (int[] section : sections) {
            lls1.addView(ViewFactory.createSeparatorTextView(activity, activity.getString(section[0])));
            // Placeholders are replaced only in the text, never in the heading.
            lls1.addView(ViewFactory.createTextView(activity, AppUtils.replacePlaceholders(activity, activity.getString(section[1]))));
            lls1.addView(ViewFactory.createSpacerTextView(activity));
        }
    }
}
