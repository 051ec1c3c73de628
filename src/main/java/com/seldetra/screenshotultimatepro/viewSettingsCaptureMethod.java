/*
 * Lets the user choose and test the screenshot capture method. onCreate applies the stored theme,
 * starts the background service if it is not already running and binds to it, then builds four
 * parts: an auto-detect button, a spinner whose selection is saved as a method key, a test button
 * and a help button. A test runs on a worker thread that clears a temp folder and captures into
 * it. When the service is bound it calls pauseForCapture before the capture and resumeAfterCapture
 * after it. The worker then reports back on the UI thread. The worker and UI thread share the
 * running flag and the result and message fields, and the service is unbound in onDestroy.
 */
package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

public class viewSettingsCaptureMethod extends Activity {

    ViewFactory viewFactory = new ViewFactory();
    FastEditDialogs dialogHelper = new FastEditDialogs();
    Prefs prefs;

    /**
     * Created in onCreate; shows the cancellable progress dialog while a test capture runs.
     */
    ProgressHelper progressHelper;
    Thread captureThread;

    Spinner methodSpinner;
    /**
     * Key of the method being tested, taken from the spinner position when the test button is
     * pressed.
     */
    String captureType = "";

    /**
     * Written by the worker thread and read by the UI-thread runnable that reports the test
     * result.
     */
    boolean captureSucceeded = false;
    String errorMessage = "";

    /**
     * Null until the service connection reports in and again after it disconnects, so every use is
     * null-checked.
     */
    serviceAll captureService = null;

    /**
     * Parallel to captureKeys: both hold 30 entries, and index i in one matches index i in the
     * other, which is how spinner positions and label matches turn into saved keys.
     */
    String[] captureLabels = { "No Root 1", "No Root 2", "Root 2", "No Root 3", "Root 3", "No Root 4", "Root 4", "No root 5", "No Root 6", "Root 6",
                               "No Root 7", "Root 7", "No Root 8", "Root 8", "No Root 9", "Root 9", "No Root 10", "Root 10", "No Root 11", "Root 11",
                               "No Root 12", "Root 12", "No Root 13", "Root 13", "No Root 14", "Root 14", "No Root 15", "Root 15", "No Root 16", "Root 16" };
    String[] captureKeys = { "noroot1", "noroot2", "root2", "noroot3", "root3", "noroot4", "root4", "noroot5", "noroot6", "root6",
                             "noroot7", "root7", "noroot8", "root8", "noroot9", "root9", "noroot10", "root10", "noroot11",  "root11",
                             "noroot12", "root12", "noroot13", "root13", "noroot14", "root14", "noroot15", "root15", "noroot16", "root16" };

    String outputPath = "";
    String outputFileName = "";

    String tempValue = "";
    String tempValue2 = "";

    /**
     * Cleared when the progress dialog is cancelled; the worker checks it before each step and
     * skips the remaining work once it is false.
     */
    boolean running = false;
    String exceptionMessage = "";
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new Prefs(this);
    	if (prefs.getInt("sett_theme", -1)!=-1)	{
        	try { setTheme(prefs.getInt("sett_theme", -1)); } catch (Exception ex) { } catch (Error ex) { }
    	}
        if (Build.VERSION.SDK_INT<11) { 
        	try { requestWindowFeature(Window.FEATURE_NO_TITLE); } catch (Exception e) {}
        } else { 
        	try { setTitle(R.string.capture_methods); } catch (Exception e) {}
        }
        progressHelper = new ProgressHelper(this);
        try {
            // The service is started explicitly before binding when it is not running, so it keeps
            // running after this screen unbinds.
            if (!(AppUtils.isServiceRunning(this))) { startService(new Intent(this, serviceAll.class)); }
            bindService(new Intent(this, serviceAll.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) { }
        setContentView(R.layout.activity_empty_scroll);

        LinearLayout lls1 = (LinearLayout) findViewById(R.id.llEmpty);

        lls1.addView(viewFactory.createSeparatorTextView(this, getString(R.string.detect)));
        lls1.addView(viewFactory.createTextView(this, getString(R.string.detect_txt_whatitis)));
        Button btnAuto = viewFactory.createWeightedButton(this);
        btnAuto.setText(R.string.auto);
        btnAuto.setOnClickListener(new AutoModeClickListener());
        lls1.addView(btnAuto);

        lls1.addView(viewFactory.createSpacerTextView(this));


        lls1.addView(viewFactory.createSeparatorTextView(this, getString(R.string.manual)));
        lls1.addView(viewFactory.createTextView(this, getString(R.string.manual_txt_whatitis)));
        methodSpinner = viewFactory.createSpinner(this, captureLabels, false);
        lls1.addView(methodSpinner);
        // The tapped row's text is matched against the labels and the key at the same index is
        // saved; for example, choosing "Root 2" (index 2) stores "root2".
        methodSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
                try {
                    TextView text = (TextView) v;

                    for (int i=0; i<captureLabels.length; i++) {
                        if ((captureLabels[i]).equals(text.getText())) {
                            String value = captureKeys[i];
                            prefs.setString("sett_capturemethod_type", value);
                            break;
                        }
                    }
                } catch (Exception e) {}
            }
            @Override
            public void onNothingSelected(AdapterView<?> av) {

            }
        });
        // Restores the saved method, defaulting to "noroot16" (the last entry, index 29); an
        // unknown key leaves the spinner at its initial position.
        for (int i=0; i<captureKeys.length; i++) {
            if (captureKeys[i].equals(prefs.getString("sett_capturemethod_type","noroot16"))) {
                methodSpinner.setSelection(i);
                break;
            }
        }

        Button btnTest = viewFactory.createWeightedButton(this);
        btnTest.setText(R.string.test);
        btnTest.setOnClickListener(new TestClickListener());
        lls1.addView(btnTest);



        
        
        lls1.addView(viewFactory.createSpacerTextView(this));


        lls1.addView(viewFactory.createSeparatorTextView(this, getString(R.string.no_capture_method_help)));
        String helpText = getString(R.string.no_capture_method_help_txt_whatitis);
        try {
            if (!"en".equals(getString(R.string.this_language_short))) { helpText=getString(R.string.english_only)+"! "+helpText; }
        } catch (Exception e) { } 
        lls1.addView(viewFactory.createTextView(this, helpText));
        Button btnHelp = viewFactory.createWeightedButton(this);
        btnHelp.setText(R.string.manual);
        btnHelp.setOnClickListener(new HelpClickListener());
        lls1.addView(btnHelp);


    }

    /**
     * Keeps a reference to the bound service and writes a log entry on connect; the reference is
     * dropped on disconnect.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder localbinder) {
            captureService = ((serviceAll.LocalBinder) localbinder).getService();
            if (captureService!=null) { captureService.addLog("Capture method displayed...", "system", "update"); }
        }
        public void onServiceDisconnected(ComponentName arg0) {
            captureService = null;
        }
    };


    /**
     * Opens the automatic detection screen and then closes this one through the base class's back
     * handling, so returning from detection skips this screen.
     */
    final class AutoModeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Intent mIntent = new Intent(viewSettingsCaptureMethod.this, viewSettingsCaptureMethodAuto.class);
                        startActivity(mIntent);
                    } catch (Exception e) { }
                    try {
                        viewSettingsCaptureMethod.super.onBackPressed();
                    } catch (Exception e) { }
                }
            });
        }
    }

    final class HelpClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                Intent mIntent = new Intent(viewSettingsCaptureMethod.this, viewSettingsCaptureMethodNoCaptureMethodHelp.class);
                startActivity(mIntent);
            } catch (Exception e) {}
        }
    }

    /**
     * Shows a one-time notice before testing unless the user chose not to see it again; only the
     * continue button saves the checkbox state and starts the test, so closing the dialog any
     * other way runs nothing.
     */
    final class TestClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // The spinner lists captureLabels in order, so its position indexes straight into
            // captureKeys.
            captureType = captureKeys[methodSpinner.getSelectedItemPosition()];

            if (!prefs.getBoolean("mssg_settingscaptmethodmanualewrf43", false)) {
                AlertDialog.Builder dialog = dialogHelper.createMessageDialog(
                        viewSettingsCaptureMethod.this,
                        getString(R.string.information),
                        getString(R.string.remember_ss_is_raw)
                );
                dialog.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        boolean valueDontShowAgainBox = dialogHelper.dontShowAgainBox.isChecked();
                        prefs.setBoolean("mssg_settingscaptmethodmanualewrf43", valueDontShowAgainBox);
                        startCapture(captureType);
                    }
                });
                try { dialog.show(); } catch (Exception e) {}


            } else {
                startCapture(captureType);
            }

        }
    }

    public final void startCapture(String typeMethod) {
        captureType = typeMethod;
        running = false;
        // Every test writes to the same fixed file name in the temp folder, so each run overwrites
        // the previous result.
        outputPath = ScreenshotUtils.getTempDir(this, prefs);
        outputFileName = "temptest.png";
        // Cancelling the dialog clears running, which makes the worker skip the remaining steps
        // and only dismiss the dialog.
        progressHelper.show(getString(R.string.preparing)+"...", true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                running = false;
            }
        });
        captureThread = new Thread(new Runnable() {
            public void run() {
                // Set inside the thread; the cancel handler above is what can turn it off again.
                running = true;
                try {
                    // The temp folder is emptied first so that a stale image from an earlier run
                    // cannot be shown as this run's result.
                    if (running) { FileUtils.deleteRecursively(new File(outputPath)); }
                    if (running) {
                        // let the service prepare for the test capture and restore it afterwards
                        if (captureService!=null) { captureService.pauseForCapture(); }
                        // Returns a status array: element 0 is "ok" on success, and otherwise
                        // element 1 carries the error text shown to the user.
                        String[] capture = ScreenshotProcessor.captureToFile(
                                viewSettingsCaptureMethod.this,
                                captureType,
                                outputPath,
                                outputFileName,
                                prefs.getString("sett_imageformat", "png")
                        );
                        // Called after the capture so the service is back in its normal state
                        // before the result is shown.
                        if (captureService!=null) { captureService.resumeAfterCapture(); }
                        if (capture[0].equals("ok")) { captureSucceeded = true; }
                        else { captureSucceeded = false; errorMessage = capture[1]; }
                    }
                    // Results are reported only if the test was not cancelled; the UI work is
                    // posted back because dialogs and activity starts must run on the main thread.
                    if (running) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try { progressHelper.dismiss(); } catch (Exception e) { }
                                if (captureSucceeded) {
                                    AppUtils.showAlert(viewSettingsCaptureMethod.this, getString(R.string.information), getString(R.string.done)+"!");
                                    prefs.setInt("didtakessokint", 2);
                                    try {
                                        Intent mmIntent1 = new Intent();
                                        mmIntent1.setAction(android.content.Intent.ACTION_VIEW);
                                        // Opens the captured file in any app that handles images
                                        // through a file URI; if no viewer starts, the failure is
                                        // ignored and only the "done" alert remains.
                                        mmIntent1.setDataAndType(Uri.parse("file://" + outputPath + outputFileName), "image/*");
                                        startActivity(mmIntent1);
                                    } catch (Exception e) { }
                                } else {
                                    AppUtils.showAlert(viewSettingsCaptureMethod.this, getString(R.string.error), errorMessage);
                                }
                            }
                        });
                    } else {
                        // When the test was cancelled, the worker only dismisses the progress
                        // dialog and reports nothing.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try { progressHelper.dismiss(); } catch (Exception e) { }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Stored in a field so the UI runnable can read it; if the exception has no
                    // message, the alert shows the text "null".
                    exceptionMessage = e.getMessage();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try { progressHelper.dismiss(); } catch (Exception e) { }
                            AppUtils.showAlert(viewSettingsCaptureMethod.this, getString(R.string.information), getString(R.string.error)+":\n\n"+exceptionMessage);
                        }
                    });
                }

            }
        });
        captureThread.start();
    }

    
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Unbinding is guarded because unbindService throws when the binding was never established,
     * for example if bindService failed in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        try { unbindService(serviceConnection); } catch (Exception e) { }
    }
    
}
