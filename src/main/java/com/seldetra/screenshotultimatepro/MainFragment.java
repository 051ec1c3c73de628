/*
 * Builds the start screen and drives app startup. onActivityCreated creates prefs, starts and
 * binds the background service, sets a default save folder on first run, adds ScreenshotsFragment
 * in two-pane layouts, starts RemoteDataTask on a thread and, after the start message, calls
 * runStartupChecks. Based on the didtakessokint pref, that method either runs detection
 * (CaptureTask watched by HangWatchTask, on two threads) or goes to showCaptureMethodDialog or
 * notifyStartupDone. Those threads share capturing, lastActivityTime and the report fields with
 * this fragment and report back through runnables posted to the UI thread. The options menu edits
 * trigger prefs, and showExitDialog decides whether the service keeps running.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class MainFragment extends Fragment {


    /**
     * Created in onActivityCreated; the methods, click handlers and threads below rely on it being
     * set there first.
     */
    Prefs prefs;
    /**
     * Set when the bind in onActivityCreated connects and cleared on disconnect, so each use
     * checks it for null. Calls made before binding completes are skipped.
     */
    serviceAll service = null;
    // Logged once the service is bound, since binding ends after onActivityCreated.
    String saveDirEvent = null;
    CaptureHolder captureHolder = new CaptureHolder();
    AppRateDialog appRateDialog = new AppRateDialog();
    RateDialogHelper socialMediaDialog = new RateDialogHelper();
    /**
     * Runs HangWatchTask during capture detection; replaced on every detection run.
     */
    Thread hangWatchThread;
    /**
     * Progress dialog opened by runStartupChecks. The capture runnables close it with dismiss, and
     * the hang alert closes it with hide.
     */
    ProgressHelper progressDisplay;
    /**
     * Besides building dialogs, it exposes dontShowAgainBox, which the start message and the
     * remote dialogs read in their button handlers.
     */
    FastEditDialogs dialogFactory = new FastEditDialogs();
    ViewFactory layoutFactory = new ViewFactory();
    /**
     * Thread of the latest uploadCaptureReport call.
     */
    Thread reportThread;
    /**
     * Held as a field so the Apply listener reads the field of the current dialog; each
     * showPasswordDialog call replaces it.
     */
    EditText passwordField;

    // Report fields
    long captureStartTime = 0;
    /**
     * Wall-clock millis set by CaptureTask after its last method; uploadCaptureReport turns the
     * span from captureStartTime into seconds.
     */
    long captureEndTime = 0;
    /**
     * Comma-terminated list of method names, appended by CaptureTask in the order tried and sent
     * as ss_capturemethods_tested.
     */
    String testedMethods = "";
    /**
     * Comma-terminated. CaptureTask fills it with the succeeding method, or with "builtin," after
     * a failure on API 14 or newer, and it is sent as ss_capturemethods_found.
     */
    String foundMethods = "";
    /**
     * Holds one "method: message" entry per failed method, each followed by a blank line, and is
     * sent as ss_capturemethods_error.
     */
    String errorLog = "";

    /**
     * Set again in onCreateView. MATCH_PARENT and FILL_PARENT share the same value, so both
     * branches there give the same width.
     */
    int layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT;

    /**
     * Always attaches an empty arguments Bundle before returning the new fragment.
     */
    static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Connection for the bind in onActivityCreated; it is unbound in onDestroy, in showExitDialog
     * and in the remote quit handlers.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                // The cast to serviceAll.LocalBinder fits the local binder. Any other binder type
                // throws and leaves service unset.
                service = ((serviceAll.LocalBinder) binder).getService();

                if (service != null && saveDirEvent != null)
                 service.addLog(saveDirEvent, "system", "update");
                if (service != null)
                 service.addLog("Start displayed...", "system", "update");
            } catch (Exception er) {
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so later calls skip the service instead of calling a disconnected one.
            service = null;
        }
    };

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // prefs and progressDisplay must exist before anything below, since the dialogs, startup
        // checks and threads started here all use them.
        prefs = new Prefs(getActivity());
        progressDisplay = new ProgressHelper(getActivity());
        setHasOptionsMenu(true);

        // The service is started as well as bound, so it keeps running after this fragment
        // unbinds, for example when showExitDialog keeps it alive.
        if (!AppUtils.isServiceRunning(getActivity())) {
            try {
                getActivity().startService(new Intent(getActivity(), serviceAll.class));
            } catch (Exception er) { }
        }

        try {
            // BIND_AUTO_CREATE creates the service if the start above failed. serviceConnection
            // fills in service asynchronously, so service is still null for the rest of this
            // method.
            getActivity().bindService(new Intent(getActivity(), serviceAll.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception er) {
        }

        // Runs once: on success firsttimestart1 is set. An exception before that leaves the flag
        // false, so the next start tries again.
        if (prefs.getBoolean("firsttimestart1", false) == false) {
            try {
                File ff = new File(Environment.getExternalStorageDirectory() + "/screenshotultimate/");
                ff.mkdirs();
                // fix path
                String scanDir = ff.getAbsolutePath();
                // File drops a trailing separator, so ".../screenshotultimate/" comes back as
                // ".../screenshotultimate" and the slash is added back before storing sett_ssdir.
                if (!scanDir.endsWith("/"))
                    scanDir += "/";
                prefs.setString("sett_ssdir", scanDir);
                prefs.setBoolean("firsttimestart1", true);

                saveDirEvent = "Save directory set: " + scanDir + "...";
            } catch (Exception er) { }
        }



        // prepare the tablet view...
        if (getActivity().findViewById(R.id.fragment_right) != null) {
            // A fragment already tagged screenshots is removed in its own transaction before a new
            // ScreenshotsFragment takes the right pane under the same tag.
            Fragment mFrag = getActivity().getSupportFragmentManager().findFragmentByTag("screenshots");
            if (mFrag != null && mFrag.isAdded())  {
                android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(mFrag);
                ft.commit();
            }

            android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_right, ScreenshotsFragment.newInstance(), "screenshots");
            ft.commit();
        }

        // Called on the UI thread here, so runOnUiThread runs this at once. Each dialog has its
        // own try so that one failing does not skip the other.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    socialMediaDialog.checkAndShow(getActivity());
                } catch (Exception er) { }

                try {
                    appRateDialog.show(getActivity());
                } catch (Exception er) { }
            }
        });

        try {
            // The start message keeps showing on each start until it is closed with its
            // don't-show-again box checked. runStartupChecks runs only after Continue, or at once
            // when the message is suppressed.
            if (prefs.getBoolean("mssg_start3rrfede", false) == false) {
                AlertDialog.Builder alert = dialogFactory.createMessageDialog(getActivity(), getActivity().getString(R.string.information), StartMessage.getStartMessage(getActivity()));
                alert.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            boolean alwaysHide = dialogFactory.dontShowAgainBox.isChecked();
                            prefs.setBoolean("mssg_start3rrfede", alwaysHide);

                            runStartupChecks();
                        } catch (Exception er) { }
                    }
                });

                try {
                    // Not cancelable, so Continue is how the dialog leads on to runStartupChecks.
                    alert.setCancelable(false);
                } catch (Exception er) { }

                try 
                {
                	alert.show();
				} 
                catch (Exception er) {}
            } else {
                runStartupChecks();
            }
        } catch (Exception er) { }

        // set random unique id
        try {
            // Generated only when no id is stored yet, then kept for later starts.
            if (prefs.getString("unique_id_gen", "").equals("")) {

                String genUnique = AppUtils.randomAlphanumeric();
                prefs.setString("unique_id_gen", genUnique);
            }
        } catch (Exception er) { }

        // check if hacked...
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // apphacked is set by the remote disableapp runnables. Once it is true,
                        // later starts show a closing toast, unbind and stop the service and
                        // finish the activity, with each step in its own try.
                        if (!prefs.getBoolean("apphacked", false))
                            return;
                    } catch (Exception er) {
                        return;
                    }

                    try {
                        Toast.makeText(getActivity(), new StringBuilder(String.valueOf(getString(R.string.closing))).append("...").toString(), Toast.LENGTH_SHORT).show();
                    } catch (Exception er) { }

                    try {
                        getActivity().unbindService(serviceConnection);
                    } catch (Exception er) { }

                    try {
                        getActivity().stopService(new Intent(getActivity(), serviceAll.class));
                    } catch (Exception er) { }

                    try {
                        getActivity().finish();
                    } catch (Exception er) { }
                }
            });
        } catch (Exception er) { }

        try {
            int starts = prefs.getInt("started_app", 0);
            starts += 1;
            prefs.setInt("started_app", starts);
        } catch (Exception er) { }

        // RemoteDataTask does its network work on this thread, and its results come back as
        // runnables posted to the UI thread.
        remoteDataThread = new Thread(new RemoteDataTask(this));
        remoteDataThread.start();


        // Checked last, after the startup checks and the remote task have already been started.
        if (prefs.getBoolean("sett_passwordlogin", false))
            showPasswordDialog();
    }

    @Override
    @SuppressLint({ "InlinedApi", "NewApi" })
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 9) {
            layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            layoutWidth = LinearLayout.LayoutParams.FILL_PARENT;
        }

        // Three nested columns: layoutBaseOnlyTablet is returned and holds layoutBase with the
        // take button, followed by layoutBaseOnlySmall with the scrolling section list.
        LinearLayout layoutBase = layoutFactory.createVerticalLayout(getActivity());
        LinearLayout layoutBaseOnlySmall = layoutFactory.createVerticalLayout(getActivity());
        LinearLayout layoutBaseOnlyTablet = layoutFactory.createVerticalLayout(getActivity());
        try {
            // Dividers need API 11 and are only set in the two-pane layout, which is detected by
            // the fragment_right container.
            if (Build.VERSION.SDK_INT >= 11) {
                if (getActivity().findViewById(R.id.fragment_right) != null) {
                    layoutBaseOnlyTablet.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                    // A stored sett_theme matching one of the listed dark framework themes selects
                    // the dark divider. Any other stored theme, or none (-1), selects the light
                    // one.
                    int lastTheme = new Prefs(getActivity()).getInt("sett_theme", -1);
                    if (lastTheme != -1) {
                        if (lastTheme == android.R.style.Theme_Holo || lastTheme == android.R.style.Theme || lastTheme == android.R.style.Theme_Black || lastTheme == android.R.style.Theme_Translucent || lastTheme == android.R.style.Theme_DeviceDefault) {
                            layoutBaseOnlyTablet.setDividerDrawable(getResources().getDrawable(R.drawable.abs__list_divider_holo_dark));
                        } else {
                            layoutBaseOnlyTablet.setDividerDrawable(getResources().getDrawable(R.drawable.abs__list_divider_holo_light));
                        }
                    } else {
                        layoutBaseOnlyTablet.setDividerDrawable(getResources().getDrawable(R.drawable.abs__list_divider_holo_light));
                    }

                }
            }
        } catch (Exception er) { }

        // layoutFixedSize wraps a ScrollView whose single child layoutSubSub receives every
        // section below, since a ScrollView holds only one direct child.
        LinearLayout layoutFixedSize = layoutFactory.createVerticalLayout(getActivity());

        ScrollView layoutSub = layoutFactory.createScrollView(getActivity());
        LinearLayout layoutSubSub = layoutFactory.createVerticalLayout(getActivity());
        layoutSub.addView(layoutSubSub);
        layoutFixedSize.addView(layoutSub);





        // This is the quick take screenshot button.
        Button btn_takess = new Button(getActivity());
        btn_takess.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        if (Build.VERSION.SDK_INT >= 14) {
            // setAllCaps exists from API 14; older levels upper-case the string itself.
            btn_takess.setAllCaps(true);
            btn_takess.setText(R.string.take_screenshot);
        } else {
            btn_takess.setText(getString(R.string.take_screenshot).toUpperCase());
        }
        btn_takess.setTypeface(null, Typeface.BOLD);
        btn_takess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // didtakessokint is 2 only after a method succeeded. Any other value keeps this
                // click from requesting a capture and shows an explanation or question instead.
                if (Build.VERSION.SDK_INT >= 14) {
                    // On API 14 or newer without a detected method, the first click switches on
                    // the folder listener and explains taking screenshots with the system. Later
                    // clicks, once the listener is on, only repeat the explanation.
                    if (prefs.getInt("didtakessokint", 0) != 2 && prefs.getBoolean("sett_folderlistener_enable", false) == false) {
                        enableFolderListener();
                        try {
                            String text = getString(R.string.take_ss_on_ics) + "\n\n" + AppUtils.replacePlaceholders(getActivity(), getString(R.string.doesnt_work_contact_email));
                            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                            adb.setTitle(R.string.information).setMessage(text)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
				                            try {
												// sett_appbutton_dohide defaults to true, so OK
												// closes the activity unless the user turned that
												// off.
												if (prefs.getBoolean("sett_appbutton_dohide", true))
													getActivity().finish();
											} 
				                            catch (Exception er) {}
										}
									})
                                    .setCancelable(true).create().show();
                        } catch (Exception er) { }




                        return;
                    } else if (prefs.getInt("didtakessokint", 0) != 2 && prefs.getBoolean("sett_folderlistener_enable", false)) {
                        try {
                            String text = getString(R.string.take_ss_on_ics) + "\n\n" + AppUtils.replacePlaceholders(getActivity(), getString(R.string.doesnt_work_contact_email));
                            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                            adb.setTitle(R.string.information).setMessage(text)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
				                            try {
												if (prefs.getBoolean("sett_appbutton_dohide", true))
													getActivity().finish();
											} 
				                            catch (Exception er) {}
										}
									})
                                    .setCancelable(true).create().show();
                        } catch (Exception er) { }
                        return;
                    }
                }
                else
                {
                    // Below API 14, a method that has not been detected leads to the
                    // capture-method question instead of a capture.
                    if (prefs.getInt("didtakessokint", 0) != 2)
                    {
                        showCaptureMethodDialog();
                        return;
                    }
                }

                try
                {
                	// A start request reaches the service whether or not it is bound yet.
                	getActivity().startService(new Intent(getActivity(), serviceAll.class).putExtra("type", "take").putExtra("req_from", "appbutton"));
					// With the default-true hide pref, the activity closes right after the take
					// request is sent.
					if (prefs.getBoolean("sett_appbutton_dohide", true))
						getActivity().finish();
				} 
                catch (Exception er) { }
            }
        });

        layoutBase.addView(btn_takess);





        // In single-pane layouts there is no right-hand ScreenshotsFragment, so a button opens the
        // screenshots screen instead.
        if (getActivity().findViewById(R.id.fragment_right) == null) {
            layoutSubSub.addView(layoutFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.screenshots)));
            layoutSubSub.addView(layoutFactory.createTextView(getActivity(), getActivity().getString(R.string.screenshots_txt_whatisit)));
            Button btn_screenshots = layoutFactory.createWeightedButton(getActivity());
            btn_screenshots.setText(R.string.screenshots);
            btn_screenshots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(getActivity(), viewStart2.class));
                    } catch (Exception er) { }
                }
            });
            layoutSubSub.addView(btn_screenshots);
            layoutSubSub.addView(layoutFactory.createSpacerTextView(getActivity()));
        }


        layoutSubSub.addView(layoutFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.triggers)));
        layoutSubSub.addView(layoutFactory.createTextView(getActivity(), getActivity().getString(R.string.triggers_txt_whatisit)));
        Button btn_triggers = layoutFactory.createWeightedButton(getActivity());
        btn_triggers.setText(R.string.triggers);
        btn_triggers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(getActivity(), viewSettingsTrigger.class));
                } catch (Exception er) { }
            }
        });
        layoutSubSub.addView(btn_triggers);
        layoutSubSub.addView(layoutFactory.createSpacerTextView(getActivity()));

        layoutSubSub.addView(layoutFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.settings)));
        layoutSubSub.addView(layoutFactory.createTextView(getActivity(), getActivity().getString(R.string.settings_txt_whatisit)));
        Button btn_settings = layoutFactory.createWeightedButton(getActivity());
        btn_settings.setText(R.string.settings);
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(getActivity(), viewSettings.class));
                } catch (Exception er) { }
            }
        });
        layoutSubSub.addView(btn_settings);

        // The help section is only shown when the app language is English.
        try {
            if ("en".equals(getString(R.string.this_language_short)))
            {
                layoutSubSub.addView(layoutFactory.createSpacerTextView(getActivity()));
                layoutSubSub.addView(layoutFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.help)));
                layoutSubSub.addView(layoutFactory.createTextView(getActivity(), getActivity().getString(R.string.help_txt_whatisit)));
                Button btn_help = layoutFactory.createWeightedButton(getActivity());
                btn_help.setText(R.string.help);
                btn_help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(new Intent(getActivity(), viewSettingsHelp.class));
                        } catch (Exception er) { }
                    }
                });
                layoutSubSub.addView(btn_help);
            }
        }
        catch (Exception er) { }


        layoutSubSub.addView(layoutFactory.createSpacerTextView(getActivity()));
        layoutSubSub.addView(layoutFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.about)));
        layoutSubSub.addView(layoutFactory.createTextView(getActivity(), getActivity().getString(R.string.about_txt_whatisit)));
        Button btn_about = layoutFactory.createWeightedButton(getActivity());
        btn_about.setText(R.string.about);
        btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(getActivity(), viewAbout.class));
                } catch (Exception er) { }
            }
        });
        layoutSubSub.addView(btn_about);

        // Padding is given as 5 dp on each side and converted to pixels for the device density.
        layoutSubSub.setPadding(AppUtils.dpToPx(getActivity(), 5), AppUtils.dpToPx(getActivity(), 5), AppUtils.dpToPx(getActivity(), 5), AppUtils.dpToPx(getActivity(), 5));


        layoutBaseOnlySmall.addView(layoutFixedSize);

        layoutBaseOnlyTablet.addView(layoutBase);
        layoutBaseOnlyTablet.addView(layoutBaseOnlySmall);
        return layoutBaseOnlyTablet;
    }

    /**
     * Blocks use of the app until the typed text equals sett_passwordlogin_data. Apply with a
     * wrong entry opens a fresh dialog, Exit finishes the activity, and the dialog cannot be
     * cancelled.
     */
    public final void showPasswordDialog()
	{
		try
		{			
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			
			dialog.setTitle(R.string.password);
			
		    LinearLayout layout = new LinearLayout(getActivity());  
		    layout.setOrientation(LinearLayout.VERTICAL);  
		    
		    passwordField = layoutFactory.createEditText(getActivity(), "");
		    passwordField.setTextAppearance(getActivity(), R.style.AlertDialogCustom);
		    // Class text combined with the password variation hides the typed characters.
		    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		    layout.addView(passwordField);
		    
		    dialog.setView(layout);

			dialog.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						// A match simply lets the dialog close. A mismatch recurses, replacing
						// passwordField with the new dialog's field.
						if (!passwordField.getText().toString().equals(prefs.getString("sett_passwordlogin_data", "")))
							showPasswordDialog();
					}
					catch (Exception er) {}
				}
			});		    
			dialog.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try
					{
						getActivity().finish();
					}
					catch (Exception er) {}
				}
			});
			dialog.setCancelable(false);
			dialog.show();
		}
		catch (Exception er) {}
	}
    
    
    /**
     * Called at the end of the startup paths in runStartupChecks, showCaptureMethodDialog and the
     * capture runnables. The cast fails for any host activity other than viewStart1, and that
     * exception is swallowed so nothing happens.
     */
    public final void notifyStartupDone() {
        try {
            viewStart1 ssv = (viewStart1) getActivity();
            if (ssv != null)
                ssv.checkMemory();
        } catch (Exception er) { }
    }
    /**
     * Clears didtakessokint to 0 whenever the API level or root state differs from what the last
     * run stored, then branches on it. 0 starts detection, 1 shows the capture-method dialog, and
     * any other value, such as the 2 stored after a successful method, goes straight to
     * notifyStartupDone.
     */
    public final void runStartupChecks() {
        try {
            int lastSDKint = prefs.getInt("getlastsdk", -1);
            // The first run only records the level. A later change, for example stored 16 and now
            // 19, forces detection again.
            if (lastSDKint == -1)
                prefs.setInt("getlastsdk", Build.VERSION.SDK_INT);
            else if (lastSDKint != Build.VERSION.SDK_INT) {
                prefs.setInt("getlastsdk", Build.VERSION.SDK_INT);
                prefs.setInt("didtakessokint", 0);
            }
        } catch (Exception er) { }

        try {
            boolean isRoot = RootHelper.isDeviceRooted(getActivity());
            // getlastroot holds 1 for rooted and 0 for not rooted. For example, a stored 0 on a
            // device that is now rooted is rewritten to 1, and detection runs again.
            int getlastroot = prefs.getInt("getlastroot", -1);
            if (getlastroot == -1) {
                if (isRoot)
                    prefs.setInt("getlastroot", 1);
                else
                    prefs.setInt("getlastroot", 0);
            } else {
                if ((isRoot && getlastroot != 1) || (isRoot == false && getlastroot != 0)) {
                    if (isRoot)
                        prefs.setInt("getlastroot", 1);
                    else
                        prefs.setInt("getlastroot", 0);
                    prefs.setInt("didtakessokint", 0);
                }
            }
        }
        catch (Exception er) { }

        try {
            // Detect capture method...
            int didtakessokint = prefs.getInt("didtakessokint", 0);

            if (didtakessokint == 0) {
                // not yet tested
                capturing = true;
                // capturing, set just above, must be true before HangWatchTask starts, or its loop
                // ends at once.
                lastActivityTime = new Date().getTime();
                hangWatchThread = new Thread(new HangWatchTask(this));
                hangWatchThread.start();


                String tempDir = "";
                // tempImagePath and tempImageName are set before the CaptureTask thread starts,
                // since it reads both. CaptureTask deletes this directory before probing.
                tempDir = ScreenshotUtils.getTempDir(getActivity(), prefs);
                tempImageName = "tempteststart.png";
                tempImagePath = tempDir;

                try {
                    // Closed later by CaptureTaskFailRunnable or CaptureTaskIcsRunnable with
                    // dismiss, or by HangWatchAlertRunnable with hide.
                    progressDisplay.show(getActivity().getString(R.string.checking_methods) + "...", true, null);
                } catch (Exception er) { }

                captureThread = new Thread(new CaptureTask(this));
                captureThread.start();
            } else if (didtakessokint == 1) {
                // In CaptureTask, 1 is stored after every method failed or detection threw. No new
                // probing happens until an API level or root change resets it to 0.
                showCaptureMethodDialog();
            } else
                notifyStartupDone();

        } catch (Exception er) { }
    }
    /**
     * Shows nothing once didtakessokint is 2 or the folder listener is already on. Otherwise, on
     * API 14 or newer it switches the folder listener on silently, and on older levels it asks
     * whether to open the automatic capture-method screen. Every path ends with notifyStartupDone.
     */
    public final void showCaptureMethodDialog() {
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                // Enabling the listener stores it as on, so later calls pass straight to
                // notifyStartupDone.
                if (prefs.getInt("didtakessokint", 0) != 2 && prefs.getBoolean("sett_folderlistener_enable", false) == false) {
                    enableFolderListener();
                }
            }
            else
            {
                if (prefs.getInt("didtakessokint", 0) != 2 && prefs.getBoolean("sett_folderlistener_enable", false) == false) {
                    // ASK
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String text = getString(R.string.no_capture_method_set_detect) + "\n\n" + AppUtils.replacePlaceholders(getActivity(), getString(R.string.start_auto_detect_manual));
                                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                                adb.setTitle(R.string.capture_methods).setMessage(text)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // Show screenshot capture - auto detect
                                                    startActivity(new Intent(getActivity(), viewSettingsCaptureMethodAuto.class));
                                                } catch (Exception er) { }
                                            }
                                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            // No closes the question without changes, so it comes
                                            // back on later calls while the conditions above still
                                            // hold.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) { }
                                        }).setCancelable(true).create().show();
                            } catch (Exception er) { }
                        }
                    });


                }
            }

            notifyStartupDone();
        } catch (Exception er) { }
    }
    /**
     * Points the folder listener at the system Screenshots folder under Pictures, creates that
     * folder when missing, stores the path with sett_folderlistener_enable true, and asks the
     * bound service to update that trigger. CaptureTask calls it from its worker thread, which is
     * why the service call is posted to the UI thread.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    public final void enableFolderListener() {
        // Create folder listener...
        String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Fallback path built by hand: the external storage root plus Pictures/Screenshots/, with
        // a slash added when the root lacks one.
        if (!storageDir.endsWith("/"))
            storageDir += "/";
        storageDir += "Pictures/Screenshots/";
        // From API 8 the public Pictures directory replaces the hand-built path; if that lookup
        // throws, the fallback stays.
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File screenshotDirectory = new File(pictureDirectory, "Screenshots");
                storageDir = screenshotDirectory.getPath();
                // File.getPath drops the trailing slash, so it is added again; both paths end up
                // with a trailing slash.
                if (!storageDir.endsWith("/"))
                    storageDir += "/";
            } catch (Exception er) { }
        }
        File scanDir = new File(storageDir);
        // The mkdirs result is not checked; the path is stored even if creation fails.
        if (!scanDir.exists())
            scanDir.mkdirs();
        try {
            prefs.setString("sett_folderlistener_dirtowatch", storageDir);
        } catch (Exception er) { }
        try {
            prefs.setBoolean("sett_folderlistener_enable", true);
        } catch (Exception er) { }

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (service != null)
                            service.updateFolderListenerTrigger();
                    } catch (Exception er) { }
                }
            });
        } catch (Exception er) { }


    }

    /**
     * Adds item 1 (pick trigger), item 2 (webserver info, only while the webserver trigger is on)
     * and item 3 (exit), and onOptionsItemSelected switches on these ids. After the trigger dialog
     * invalidates the menu, it is rebuilt, which is how item 2 appears or disappears.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            menu.add(0, 1, 0, R.string.pick_trigger_method).setShortcut('1', 'a');
            if (prefs.getBoolean("sett_webserver_enable", false))
                menu.add(0, 2, 0, R.string.webserver_info).setShortcut('2', 'b');
            else
                menu.removeItem(2);
            menu.add(0, 3, 0, R.string.exit).setShortcut('3', 'c');
        } catch (Exception er) { }
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Indexes of the checked triggers, each present at most once; Apply turns on exactly these.
     */
    ArrayList<Integer> selectedTriggers;
    /**
     * Checked state per trigger, parallel to triggerNames and handed to the multi-choice dialog.
     */
    boolean[] triggerStates;
    /**
     * The index order here must match the pref keys read into triggerStates and written by Apply,
     * from 0 for overlay button to 12 for proximity. These English names are replaced by localized
     * strings on each menu selection.
     */
    String[] triggerNames = {"Overlay button", "Shake", "Service icon", "Audio", "Power", "Webserver", "Folder listener",
            "Camera button", "Intent", "Interval", "Cronjob", "Light", "Proximity"};

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Rebuilt with localized names in the same order on every item selection, before any case
        // runs.
        triggerNames = new String[]
                {getString(R.string.overlay_button),
                        getString(R.string.shake),
                        getString(R.string.notification_icon),
                        getString(R.string.audio),
                        getString(R.string.power),
                        getString(R.string.webserver),
                        getString(R.string.folder_listener),
                        getString(R.string.camera_button),
                        getString(R.string.intent),
                        getString(R.string.interval),
                        getString(R.string.cronjob),
                        getString(R.string.light),
                        getString(R.string.proximity)
                };
        // Ids 1 and 2 return true to mark the item handled; 3 and unknown ids fall through to the
        // superclass.
        switch (item.getItemId()) {
            case 1:
                try {
                    if (service != null)
                        service.addLog("Pick trigger menu displayed...", "system", "update");

                    // The dialog state is rebuilt from prefs each time, so a cancelled dialog
                    // leaves no stale selection for the next one.
                    selectedTriggers = new ArrayList<Integer>();
                    triggerStates = new boolean[triggerNames.length];
                    triggerStates[0] = prefs.getBoolean("sett_overlaybutton_enable", false);
                    triggerStates[1] = prefs.getBoolean("sett_shake_enable", false);
                    triggerStates[2] = prefs.getBoolean("sett_serviceiconclick_enable", false);
                    triggerStates[3] = prefs.getBoolean("sett_audio_enable", false);
                    triggerStates[4] = prefs.getBoolean("sett_power_enable", false);
                    triggerStates[5] = prefs.getBoolean("sett_webserver_enable", false);
                    triggerStates[6] = prefs.getBoolean("sett_folderlistener_enable", false);
                    triggerStates[7] = prefs.getBoolean("sett_buttoncamera_enable", false);
                    triggerStates[8] = prefs.getBoolean("sett_intent_enable", false);
                    triggerStates[9] = prefs.getBoolean("sett_interval_enable", false);
                    triggerStates[10] = prefs.getBoolean("sett_cronjob_enable", false);
                    triggerStates[11] = prefs.getBoolean("sett_light_enable", false);
                    triggerStates[12] = prefs.getBoolean("sett_proximity_enable", false);
                    // Fills selectedTriggers from the states. For example, overlay and audio on
                    // give [0, 3], and the contains check keeps each index at most once.
                    for (int i = 0; i < triggerStates.length; i++) {
                        if (selectedTriggers.contains(i))
                            selectedTriggers.remove(Integer.valueOf(i));
                        if (triggerStates[i] == true)
                            selectedTriggers.add(i);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.trigger_method).setMultiChoiceItems(triggerNames, triggerStates, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // remove(Integer.valueOf(which)) removes by value. remove(which) with
                            // an int would remove by position and drop the wrong entry.
                            if (selectedTriggers.contains(which))
                                selectedTriggers.remove(Integer.valueOf(which));
                            if (isChecked == true) {
                                selectedTriggers.add(which);
                            }
                        }
                    }).setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Every trigger pref is turned off first so unchecked triggers end up
                            // off, then the selected ones are switched back on.
                            prefs.setBoolean("sett_overlaybutton_enable", false);
                            prefs.setBoolean("sett_shake_enable", false);
                            prefs.setBoolean("sett_serviceiconclick_enable", false);
                            prefs.setBoolean("sett_audio_enable", false);
                            prefs.setBoolean("sett_power_enable", false);
                            prefs.setBoolean("sett_webserver_enable", false);
                            prefs.setBoolean("sett_folderlistener_enable", false);
                            prefs.setBoolean("sett_buttoncamera_enable", false);
                            prefs.setBoolean("sett_intent_enable", false);
                            prefs.setBoolean("sett_interval_enable", false);
                            prefs.setBoolean("sett_cronjob_enable", false);
                            prefs.setBoolean("sett_light_enable", false);
                            prefs.setBoolean("sett_proximity_enable", false);

                            for (Integer type : selectedTriggers) {
                                if (type == 0)
                                    prefs.setBoolean("sett_overlaybutton_enable", true);
                                else if (type == 1)
                                    prefs.setBoolean("sett_shake_enable", true);
                                else if (type == 2)
                                    prefs.setBoolean("sett_serviceiconclick_enable", true);
                                else if (type == 3)
                                    prefs.setBoolean("sett_audio_enable", true);
                                else if (type == 4)
                                    prefs.setBoolean("sett_power_enable", true);
                                else if (type == 5)
                                    prefs.setBoolean("sett_webserver_enable", true);
                                else if (type == 6)
                                    prefs.setBoolean("sett_folderlistener_enable", true);
                                else if (type == 7)
                                    prefs.setBoolean("sett_buttoncamera_enable", true);
                                else if (type == 8)
                                    prefs.setBoolean("sett_intent_enable", true);
                                else if (type == 9)
                                    prefs.setBoolean("sett_interval_enable", true);
                                else if (type == 10)
                                    prefs.setBoolean("sett_cronjob_enable", true);
                                else if (type == 11)
                                    prefs.setBoolean("sett_light_enable", true);
                                else if (type == 12)
                                    prefs.setBoolean("sett_proximity_enable", true);
                            }

                            // reloadTriggers lets a bound service apply the new prefs; with no
                            // service bound, only the prefs change.
                            if (service != null)
                                service.reloadTriggers();

                            // check if we selected webserver...
                            if (prefs.getBoolean("sett_webserver_enable", false) == true) {
                                String url = getActivity().getString(R.string.not_connected);
                                if (AppUtils.getWifiIpAddress(getActivity()) != null)
                                    url = "http://" + AppUtils.getWifiIpAddress(getActivity()).getHostAddress() + ":" + prefs.getInt("sett_webserver_port", 8080) + "/";
                                String localips = AppUtils.getLocalIpAddresses();
                                AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.url) + ":\n\n" + url + "\n\n" + getActivity().getString(R.string.or_use_one_of_the_following) + ":\n\n" + localips);
                            }

                            // refresh the options menu
                            if (Build.VERSION.SDK_INT >= 11) {
                                try {
                                    getActivity().invalidateOptionsMenu();
                                } catch (Exception er) { }
                            }
                            else
                            {
                                try
                                {
                                	getActivity().supportInvalidateOptionsMenu();
                                }
                                catch (Exception er) {}
                            }

                        }
                    })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.create();
                    builder.show();
                } catch (Exception er) { }
                return true;

            // Same address text as after Apply, reachable only while item 2 exists.
            case 2:
                try {
                    String url = getActivity().getString(R.string.not_connected);
                    if (AppUtils.getWifiIpAddress(getActivity()) != null)
                        url = "http://" + AppUtils.getWifiIpAddress(getActivity()).getHostAddress() + ":" + prefs.getInt("sett_webserver_port", 8080) + "/";
                    String localips = AppUtils.getLocalIpAddresses();
                    AppUtils.showAlert(getActivity(), getActivity().getString(R.string.information), getActivity().getString(R.string.url) + ":\n\n" + url + "\n\n" + getActivity().getString(R.string.or_use_one_of_the_following) + ":\n\n" + localips);
                } catch (Exception er) { }
                return true;

            case 3:
                try {
                    // Exit goes through the activity's back handling rather than finishing here.
                    getActivity().onBackPressed();
                } catch (Exception er) { }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }










    Thread captureThread;
    /**
     * Shared by this fragment, CaptureTask, HangWatchTask and the capture runnables, and true
     * while detection runs. Clearing it makes CaptureTask skip its remaining guarded steps and
     * makes HangWatchTask stop watching.
     */
    boolean capturing = false;
    /**
     * Heartbeat in epoch millis, refreshed by CaptureTask between steps and compared by
     * HangWatchTask against captureTimeoutMs.
     */
    long lastActivityTime = 0;
    /**
     * 20000 ms, which is 20 seconds without a heartbeat before HangWatchTask treats the run as
     * hung.
     */
    long captureTimeoutMs = 20000;
    /**
     * Temp directory from ScreenshotUtils.getTempDir; CaptureTask deletes it recursively before
     * probing.
     */
    String tempImagePath = "";
    /**
     * File name that every capture attempt uses inside tempImagePath; runStartupChecks sets it to
     * tempteststart.png.
     */
    String tempImageName = "";
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try
        {
        	// If showExitDialog or a quit handler already unbound, this second unbind throws and
        	// the exception is ignored.
        	getActivity().unbindService(serviceConnection);
		} 
        catch (Exception er) { }


    }


    /**
     * Sends the capture detection report from a new thread. The report combines
     * AppUtils.collectDeviceInfo with a root flag, the stored method, the tested, found and error
     * fields, elapsed seconds, component checks, screen size and build fields, all posted as one
     * form.
     */
    public final void uploadCaptureReport() {
        reportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The outer catch takes Error as well as Exception, so nothing thrown on this
                // thread reaches the app.
                try {
                    List<NameValuePair> nvp = new ArrayList<NameValuePair>(2);

                    Map<String, String> devinfo = AppUtils.collectDeviceInfo(getActivity());
                    // ss_hashroot comes from RootHelper.hasRootAccess at send time, separate from
                    // the root check used during probing.
                    if (RootHelper.hasRootAccess())
                        devinfo.put("ss_hashroot", "1");
                    else
                        devinfo.put("ss_hashroot", "0");
                    devinfo.put("ss_capturemethod_set", prefs.getString("sett_capturemethod_type", "noroot16DEFAULT"));
                    devinfo.put("ss_capturemethods_tested", testedMethods);
                    devinfo.put("ss_capturemethods_found", foundMethods);
                    devinfo.put("ss_capturemethods_found_changes", "");
                    devinfo.put("ss_capturemethods_cancelled", "2");
                    devinfo.put("ss_capturemethods_error", errorLog);

                    // Elapsed seconds as a double; for example, start 1000 ms and end 4500 ms give
                    // "3.5".
                    double timeTook = (double) (captureEndTime - captureStartTime) / 1000.0;
                    devinfo.put("ss_capturemethods_timetook", String.valueOf(timeTook));

                    // Each component check stores "1" when the named component is found and "0"
                    // otherwise. If one check throws, the rest of this group is skipped.
                    try {
                        boolean foundIntentSamsungScreenshot = AppUtils.isServiceAvailable(getActivity(), "android.intent.action.MAIN", "com.sec.android.app.screencapture", "com.sec.android.app.screencapture.ScreenCaptureService");
                        if (foundIntentSamsungScreenshot)
                            devinfo.put("ss_capturemethods_intent_samsung1", "1");
                        else
                            devinfo.put("ss_capturemethods_intent_samsung1", "0");
                        boolean foundIntentHTCScreenshot = AppUtils.isActivityAvailable(getActivity(), "android.intent.action.MAIN", "com.htc.mysketcher", "com.htc.mysketcher.FlashActivity");
                        if (foundIntentHTCScreenshot)
                            devinfo.put("ss_capturemethods_intent_htc1", "1");
                        else
                            devinfo.put("ss_capturemethods_intent_htc1", "0");
                        boolean foundIntentLGScreenshot = AppUtils.isActivityAvailable(getActivity(), "android.intent.action.MAIN", "com.lge.util", "com.lge.util.ScreencaptureActivity");
                        if (foundIntentLGScreenshot)
                            devinfo.put("ss_capturemethods_intent_lge1", "1");
                        else
                            devinfo.put("ss_capturemethods_intent_lge1", "0");
                        boolean foundIntentAndroidScreenshot = AppUtils.isServiceAvailable(getActivity(), "android.intent.action.MAIN", "com.android.systemui", "com.android.systemui.screenshot.TakeScreenshotService");
                        if (foundIntentAndroidScreenshot)
                            devinfo.put("ss_capturemethods_intent_android1", "1");
                        else
                            devinfo.put("ss_capturemethods_intent_android1", "0");
                    } catch (Exception er) { }

                    try {
                        // The two array values are joined by x; for example, [720, 1280] gives
                        // "720x1280".
                        int[] screenSize = ScreenshotUtils.getScreenSize(getActivity());
                        devinfo.put("system_screensize", screenSize[0] + "x" + screenSize[1]);
                    } catch (Exception er) { }
                    try {
                        devinfo.put("system_manufacturer", Build.MANUFACTURER);
                        devinfo.put("system_display", Build.DISPLAY);
                        devinfo.put("system_cpuabi", Build.CPU_ABI);
                        devinfo.put("system_board", Build.BOARD);

                        // Every map entry becomes one form field. The build fields and the post
                        // share a try, so a failure there skips the upload.
                        for (Map.Entry<String, String> entry : devinfo.entrySet())
                            nvp.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                        HttpRequestHelper.postForm(nvp, "http://www.appmaker.example/ext_api/android/" + getActivity().getString(R.string.web_unique) + "/capturemethods_auto.html");
                    } catch (Exception er) { }

                } catch (Exception | Error er) { }
            }
        });
        reportThread.start();
    }

    /**
     * Chooses how the app closes from the enabled triggers and sett_keepservicealive. With neither
     * set, it stops the service and closes at once. Otherwise a dialog offers Keep running, which
     * only closes the activity, or Stop, which also unbinds and stops the service. closeApp is
     * used when the host is viewStart1, and finish otherwise.
     */
    public final void showExitDialog() {
        try {
            // list the enabled triggers
            String activeTriggers = "";
            if (prefs.getBoolean("sett_overlaybutton_enable", false))
                activeTriggers += getActivity().getString(R.string.overlay_button) + "\n";
            if (prefs.getBoolean("sett_shake_enable", false))
                activeTriggers += getActivity().getString(R.string.shake) + "\n";
            if (prefs.getBoolean("sett_serviceiconclick_enable", false))
                activeTriggers += getActivity().getString(R.string.notification_icon_click) + "\n";
            if (prefs.getBoolean("sett_audio_enable", false))
                activeTriggers += getActivity().getString(R.string.audio) + "\n";
            if (prefs.getBoolean("sett_power_enable", false))
                activeTriggers += getActivity().getString(R.string.power) + "\n";
            if (prefs.getBoolean("sett_folderlistener_enable", false))
                activeTriggers += getActivity().getString(R.string.folder_listener) + " (" + getActivity().getString(R.string.for_power_volume_down_power_home_button_screenshots) + ")\n";
            if (prefs.getBoolean("sett_intent_enable", false))
                activeTriggers += getActivity().getString(R.string.intent) + "\n";
            if (prefs.getBoolean("sett_interval_enable", false))
                activeTriggers += getActivity().getString(R.string.interval) + "\n";
            if (prefs.getBoolean("sett_cronjob_enable", false))
                activeTriggers += getActivity().getString(R.string.cronjob) + "\n";
            if (prefs.getBoolean("sett_webserver_enable", false))
                activeTriggers += getActivity().getString(R.string.webserver) + "\n";
            if (prefs.getBoolean("sett_light_enable", false))
                activeTriggers += getActivity().getString(R.string.light) + "\n";
            if (prefs.getBoolean("sett_proximity_enable", false))
                activeTriggers += getActivity().getString(R.string.proximity) + "\n";

            try {
                // The last newline is cut so the list ends without an empty line in the message.
                if (activeTriggers.endsWith("\n"))
                    activeTriggers = activeTriggers.substring(0, activeTriggers.length() - 1);
            } catch (Exception er) { }

            // No trigger is on but keepservicealive is set. The dialog is shown and the method
            // returns, leaving the outcome to its buttons.
            if (activeTriggers.equals("") && prefs.getBoolean("sett_keepservicealive", false)) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.keep_running)
                        .setMessage(R.string.decide_running_background_setting)
                        .setPositiveButton(R.string.keep_running, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (service != null)
                                        service.addLog("Keeping service running in background...", "system", "update");
                                } catch (Exception er) { }
                                try {
                                    if (getActivity() instanceof viewStart1)
                                        ((viewStart1) getActivity()).closeApp();
                                    else
                                        getActivity().finish();
                                } catch (Exception | Error er) { }
                            }
                        }).setNegativeButton(R.string.stop, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Unbinding comes before stopService, since a service with
                                    // bound clients keeps running after a stop request.
                                    getActivity().unbindService(serviceConnection);
                                } catch (Exception er) { }
                                try {
                                    getActivity().stopService(new Intent(getActivity(), serviceAll.class));
                                } catch (Exception er) { }
                                try {
                                    if (getActivity() instanceof viewStart1)
                                        ((viewStart1) getActivity()).closeApp();
                                    else
                                        getActivity().finish();
                                } catch (Exception | Error er) { }
                            }
                        }).setCancelable(true).create().show();
                return;
            }
            // With triggers on, the message lists them one per line after the warning texts.
            if (!activeTriggers.equals("")) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.keep_running)
                        .setMessage(getActivity().getString(R.string.continue_running_background) + " " + getActivity().getString(R.string.yes_background_stop_working) + ":\n\n" + activeTriggers)
                        .setPositiveButton(R.string.keep_running, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (service != null)
                                        service.addLog(getActivity().getString(R.string.keeping_service_running_in_background) + "...", "system", "update");
                                } catch (Exception er) { }
                                try {
                                    if (getActivity() instanceof viewStart1)
                                        ((viewStart1) getActivity()).closeApp();
                                    else
                                        getActivity().finish();
                                } catch (Exception | Error er) { }
                            }
                        }).setNegativeButton(R.string.stop, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    getActivity().unbindService(serviceConnection);
                                } catch (Exception er) { }
                                try {
                                    getActivity().stopService(new Intent(getActivity(), serviceAll.class));
                                } catch (Exception er) { }
                                try {
                                    if (getActivity() instanceof viewStart1)
                                        ((viewStart1) getActivity()).closeApp();
                                    else
                                        getActivity().finish();
                                } catch (Exception | Error er) { }
                            }
                        }).setCancelable(true).create().show();
                return;
            }
        } catch (Exception er) {
            // If building the list fails, the method returns without closing anything.
            return;
        }

        // no triggers and no keep alive: stop everything
        try {
            getActivity().unbindService(serviceConnection);
        } catch (Exception er) { }
        try {
            getActivity().stopService(new Intent(getActivity(), serviceAll.class));
        } catch (Exception er) { }
        try {
            if (getActivity() instanceof viewStart1)
                ((viewStart1) getActivity()).closeApp();
            else
                getActivity().finish();
        } catch (Exception | Error er) { }
    }


    /**
     * Thread running RemoteDataTask, started in onActivityCreated.
     */
    Thread remoteDataThread = null;
    /**
     * The data object from the data-locations reply. Once it is set, RemoteDataTask skips that
     * request and reads its getcount and getmessage URLs.
     */
    JSONObject remoteData = null;
    /**
     * String form of remoteData, set together with it.
     */
    String remoteDataText = "";
    /**
     * Last parsed server reply, overwritten by RemoteDataTask. The runnables it posts read this
     * field when they run, not a copy.
     */
    JSONObject remoteResponse = null;

}
