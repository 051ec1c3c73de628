/*
 * Fills the screen with a fixed color pattern, tries each screenshot capture method in turn on a
 * background thread, and lets the user pick one of the results. onCreate builds the pattern, binds
 * to serviceAll and calls preTestCheck, which starts startTest directly or after an intro dialog.
 * startTest runs two threads: a watchdog that polls the volatile lastActivity and testing fields,
 * and a test thread that checks for root and then calls runTests. For each method, runTests saves
 * a capture file and passes it to captureAndAnalyze, which samples pixels to find rotation,
 * swapped color channels and uniform images. After the last method, runTests sends a summary
 * through reportResults and shows either a results list, whose rows open OnClickHandler's
 * view/select chooser, or a dialog saying no method was found; choosing a result writes its key
 * and adjustments to Prefs.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class viewSettingsCaptureMethodAuto extends Activity
{
	/**
	 * Read for the theme and image format, and written when the user confirms a method in
	 * OnClickHandler.
	 */
	Prefs settings;
	//
	ViewFactory viewFactory = new ViewFactory();
	/**
	 * Set by serviceConnection once bound and reset to null on disconnect; every use checks for
	 * null because the test can start before binding finishes.
	 */
	serviceAll service = null;
	/**
	 * The View/Select chooser created in OnClickHandler; kept in a field so the item listener can
	 * dismiss it after a choice.
	 */
	Dialog dialog;
	/**
	 * Builds the intro dialog; preTestCheck reads its dontShowAgainBox after the user presses
	 * continue.
	 */
	FastEditDialogs dialogs = new FastEditDialogs();
	/**
	 * Shown by startTest, hidden just before each capture and shown again after it, and dismissed
	 * when a final dialog appears.
	 */
	ProgressHelper progress;
	CaptureResult selectedResult;
	/**
	 * The 50 passed here is replaced in onCreate by 50 dp converted to pixels; the executor and
	 * maps are emptied in onDestroy.
	 */
	BitmapLoader cache = new BitmapLoader(50);
	Thread reportThread;
	//
	String errorMessage = "";
	/**
	 * Label of the method under test, read by the UI runnables that runTests posts for progress
	 * and log messages.
	 */
	String currentMethod = "";
	/**
	 * Millisecond timestamp that the test thread refreshes after every step; the watchdog treats a
	 * gap of at least timeout as a hang.
	 */
	volatile long lastActivity = 0;
	/**
	 * 22000 ms: the test reports a hang after 22 seconds with no call updating lastActivity.
	 */
	long timeout = 22000;
	/**
	 * True while a test runs; setting it to false makes runTests stop after the current method and
	 * ends the watchdog loop without a hang dialog.
	 */
	volatile boolean testing = false;
	boolean rootFound = false;
	/**
	 * startTime and endTime bracket the whole test; reportResults sends their difference in
	 * seconds.
	 */
	long startTime = 0;
	long endTime = 0;
	/**
	 * Comma-terminated keys of every method attempted, e.g. "noroot2,root2,"; foundMethods uses
	 * the same format for captures that were not uniform.
	 */
	String testedMethods = "";
	String foundMethods = "";
	/**
	 * errorLog collects "key: reason" entries separated by blank lines; foundChanges collects
	 * "key:adjustments" entries in the same format.
	 */
	String errorLog = "";
	String foundChanges = "";
	/**
	 * Sent as the string "1" when the loop ended because testing was cleared, and as "0"
	 * otherwise.
	 */
	String cancelled = "0";
	Thread watchdogThread;
	Thread testThread;
	//
	
    final class CancelHandler implements DialogInterface.OnCancelListener
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
    		if(service!=null)
    			service.addLog("Capture method auto: test cancelled...", "system", "update");
    		// Clearing the flag makes runTests break after the current capture and report the run
    		// as cancelled; the watchdog then leaves its loop without showing the hang dialog.
    		testing = false;
    		// Calls Activity's default back handling directly, which finishes this activity.
    		viewSettingsCaptureMethodAuto.super.onBackPressed();
        }
    }
    
    /**
     * Filled by runTests in method order, uniform captures included, and passed to
     * ImageListAdapter by showResultsDialog.
     */
    List<CaptureResult> results = new ArrayList<CaptureResult>();
    /**
     * Index 0 views the capture and index 1 selects it, the order OnClickHandler checks;
     * showResultsDialog replaces these labels with localized strings.
     */
    String[] selectOptions = new String[]{"View", "Select"};
    /**
     * Filled by loadMethods; the order of this list is the order in which methods are tested and
     * results are listed.
     */
    List<CaptureMethod> methods = new ArrayList<CaptureMethod>();
    
	/**
	 * Order matters: the theme and window feature must be set before setContentView, and the
	 * service is started and bound before the test begins, so that serviceConnection can set
	 * service while the test runs.
	 */
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//
		layoutSize = LinearLayout.LayoutParams.FILL_PARENT;
		// Cleared before any thread exists, so a recreated activity does not begin with a stale
		// true flag.
		testing = false;
		//
		settings = new Prefs(this);
		//
		if (settings.getInt("sett_theme", -1) != -1)
	      try {
	    	setTheme(settings.getInt("sett_theme", -1));  
		  } catch (Exception e) {  
		  } catch (Error e) {}
		//
		try {
			// Converts the 50 from the constructor into pixels for this screen's density; on
			// failure the raw value 50 is kept.
			cache.maxSize = AppUtils.dpToPx(this, 50);
		  } catch (Exception e) {  
		  } catch (Error e) {}
		//
		rootFound = false;
		progress = new ProgressHelper(this);
		//
        try {
    		// Android only accepts window features before content is set, so this call must come
    		// before setContentView.
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {}
        try {
        	// Full screen leaves only the color pattern on screen, which is what captureAndAnalyze
        	// expects to see in each capture.
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {}
        try {
	        // Both branches request SCREEN_ORIENTATION_NOSENSOR, so the orientation stays fixed
	        // for the whole test on every SDK level.
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	        else
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		} catch (Exception e) {}
		//
		if(!AppUtils.isServiceRunning(this)) {
			// Starting the service as well as binding it keeps the service running on its own
			// after this activity unbinds in onDestroy.
			try {startService(new Intent(this, serviceAll.class));} catch (Exception e) {}
		}
		try {bindService (new Intent(this, serviceAll.class), serviceConnection, Context.BIND_AUTO_CREATE);  } catch (Exception e) {}
		
		LinearLayout baseLayout = new LinearLayout(this);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setLayoutParams(new LinearLayout.LayoutParams(layoutSize, layoutSize));
		
			LinearLayout upLayout = new LinearLayout(this);
			upLayout.setOrientation(LinearLayout.VERTICAL);
			// The top band has a black cell and a white cell, and the rest has red, green and blue
			// cells: as the bottom row fills the parent, the weights leave the band about 25 px.
			// captureAndAnalyze relies on this layout when reading captures.
			upLayout.setLayoutParams(new LinearLayout.LayoutParams(layoutSize, 50, 1));
			
			// Top row: a black cell on the left and a white cell on the right, each with weight 1,
			// so each takes half the width.
			LinearLayout upLayoutUp = new LinearLayout(this);
			upLayoutUp.setOrientation(LinearLayout.HORIZONTAL);
			upLayoutUp.setLayoutParams(new LinearLayout.LayoutParams(layoutSize, layoutSize, 1));
			
				TextView upleft = new TextView(this);
				upleft.setLayoutParams(new LinearLayout.LayoutParams(layoutSize, layoutSize, 1));
				upleft.setGravity(Gravity.CENTER_HORIZONTAL);
				upleft.setBackgroundColor(Color.rgb(0, 0, 0));
			
				TextView upright = new TextView(this);
				upright.setLayoutParams(new LinearLayout.LayoutParams(layoutSize, layoutSize, 1));
				upright.setGravity(Gravity.CENTER_HORIZONTAL);
				upright.setBackgroundColor(Color.rgb(255, 255, 255));
			
			upLayoutUp.addView(upleft);
			upLayoutUp.addView(upright);
		
		upLayout.addView(upLayoutUp);
		
			// Bottom row: red, green and blue cells with equal weights, left to right;
			// captureAndAnalyze expects this order when it samples the centers of the horizontal
			// thirds.
			LinearLayout upLayoutDown = new LinearLayout(this);
			upLayoutDown.setOrientation(LinearLayout.HORIZONTAL);
			upLayoutDown.setLayoutParams(new LinearLayout.LayoutParams(layoutSize, layoutSize, 1));
			
				TextView downleft = new TextView(this);
				downleft.setLayoutParams(new LinearLayout.LayoutParams(layoutSize, layoutSize, 1));
				downleft.setGravity(Gravity.CENTER_HORIZONTAL);
				downleft.setBackgroundColor(Color.rgb(255, 0, 0));
			
				TextView downright = new TextView(this);
				downright.setLayoutParams(new LinearLayout.LayoutParams(layoutSize, layoutSize, 1));
				downright.setGravity(Gravity.CENTER_HORIZONTAL);
				downright.setBackgroundColor(Color.rgb(0, 255, 0));
			
				TextView downright1 = new TextView(this);
				downright1.setLayoutParams(new LinearLayout.LayoutParams(layoutSize, layoutSize, 1));
				downright1.setGravity(Gravity.CENTER_HORIZONTAL);
				downright1.setBackgroundColor(Color.rgb(0, 0, 255));			
			
			upLayoutDown.addView(downleft);
			upLayoutDown.addView(downright);
		    upLayoutDown.addView(downright1);
		
		// upLayout is added first, so the black and white row sits above the colored row; the
		// rotation check depends on this order.
		baseLayout.addView(upLayout);
		baseLayout.addView(upLayoutDown);
		
		setContentView(baseLayout);
		//
		preTestCheck();
		//
		try {
			// Keeps the display awake during a test that takes about a minute and a half;
			// onDestroy clears the flag.
			setKeepScreenOn(this, true);
		} catch (Exception e1) {
		}
	}
	
	/**
	 * The intro appears while the stored flag is false, which is the default, so it is shown on
	 * the first run. Pressing continue stores the checkbox state and starts the test; otherwise
	 * startTest runs at once.
	 */
	private void preTestCheck()
	{
		runOnUiThread(new Runnable()
	    {
	         @Override
	         public void run()
	         {
	        	    try {
	        	    	 if(!settings.getBoolean("mssg_settingsautosdfi4", false)) {
	        	    	    // stext falls back to the loading string if a getString call throws.
	        	    	    // Only the "en" locale gets the built-in English text; every other
	        	    	    // language uses the translated resource.
	        	    	    String stext = getString(R.string.loading);
	        	    		try {
	        	    	    	if(!"en".equals(getString(R.string.this_language_short)))
	        	    	    		stext = getString(R.string.auto_detect_check_txt1);
	    	    	    			else
	    	    	    				stext = "We will now check all the available screenshot methods for you, it might take a while so please be patient. The background will consist of bright colors so we can check whether the screenshot is distorted. Please do not touch the screen since that will cancel the checking.\n\n"+
	    	    	    						"If you have rooted your device you will have to allow root access for some methods.\n\n"+
	    	    	    						"If it takes more than 20 seconds before you see something popup (or go by really fast on the screen) the testing might hang, that's a bug on some devices (caused by Android), if that happens a popup will tell you what to do (a simple Force Stop of the app on the settings page).\n\n"+
	    	    	    						"Please be patient, the testing will take around 90 seconds.\n\n"+
	    	    	    						"At the end of the checking you can select the screenshot method to use, every available method will show a preview of the screenshot.";
	        	    		 } catch (Exception e1) {
	        	    	    }
	        	    	    AlertDialog.Builder builder = dialogs.createMessageDialog(viewSettingsCaptureMethodAuto.this, getString(R.string.information), stext);
					    	builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener()
					    	{
					        	@Override
								public void onClick(DialogInterface dialog, int which) {
					        		// A checked box stores true, so later runs skip the intro and
					        		// go straight to startTest.
					        		boolean checked = dialogs.dontShowAgainBox.isChecked();
					        		settings.setBoolean("mssg_settingsautosdfi4", checked);
					        		//
					        		runOnUiThread(new Runnable() { public void run() {startTest();}});
					            }
					    	});
					    	builder.show();
					    } else {
					    	startTest();
					    }
	            	 } catch (Exception e) {
	            	 }
	         }
	    });
	}
	
	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON on the activity's window; any exception, for example from
	 * a window that is gone, is ignored.
	 */
	private static void setKeepScreenOn(Activity a, boolean on) {
		try {
		    if (on) {
		        a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    } else {
		        a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    }
		} catch (Exception e) {}
	}
	
	/**
	 * Appends 29 methods, plus "noroot1" first on SDK 15 and below, for 30. The label is shown to
	 * the user, and the key names the capture file and is the value stored when the method is
	 * chosen.
	 */
	public void loadMethods()
	{
		// Each method costs about 1.8 s of fixed sleeps (0.2 + 0.4 + 0.2 + 1.0) plus its capture
		// time; for 29 methods that is about 52 s before any capture time.
		if (android.os.Build.VERSION.SDK_INT <= 15)
			methods.add(new CaptureMethod("No Root 1", "noroot1"));
		methods.add(new CaptureMethod("No Root 2", "noroot2"));
		methods.add(new CaptureMethod("Root 2", "root2"));
		methods.add(new CaptureMethod("Root 3", "root3"));
		methods.add(new CaptureMethod("No Root 3", "noroot3"));
		methods.add(new CaptureMethod("No Root 10", "noroot10"));
		methods.add(new CaptureMethod("Root 10", "root10"));
		methods.add(new CaptureMethod("No Root 4", "noroot4"));
		methods.add(new CaptureMethod("Root 4", "root4"));
		methods.add(new CaptureMethod("No Root 5", "noroot5"));
		methods.add(new CaptureMethod("No Root 6", "noroot6"));
		methods.add(new CaptureMethod("Root 6", "root6"));
		methods.add(new CaptureMethod("No Root 7", "noroot7"));
		methods.add(new CaptureMethod("Root 7", "root7"));
		methods.add(new CaptureMethod("No Root 8", "noroot8"));
		methods.add(new CaptureMethod("Root 8", "root8"));
		methods.add(new CaptureMethod("No Root 9", "noroot9"));
		methods.add(new CaptureMethod("Root 9", "root9"));
		methods.add(new CaptureMethod("Root 11", "root11"));
		methods.add(new CaptureMethod("No Root 11", "noroot11"));

		methods.add(new CaptureMethod("No Root 12", "noroot12"));
		methods.add(new CaptureMethod("Root 12", "root12"));

		methods.add(new CaptureMethod("No Root 13", "noroot13"));
		methods.add(new CaptureMethod("Root 13", "root13"));
		methods.add(new CaptureMethod("No Root 14", "noroot14"));
		methods.add(new CaptureMethod("Root 14", "root14"));
		methods.add(new CaptureMethod("No Root 15", "noroot15"));
		methods.add(new CaptureMethod("Root 15", "root15"));

		methods.add(new CaptureMethod("No Root 16", "noroot16"));
		methods.add(new CaptureMethod("Root 16", "root16"));
	}
	
	/**
	 * Shows a cancelable progress dialog, then starts the watchdog and the test thread; the two
	 * threads communicate only through testing and lastActivity.
	 */
	public void startTest()
	{
		// Clears the previous run's results so the list shows only this run's captures.
		try {results.clear();} catch (Exception e) {}
		if(service!=null)
			service.addLog("Capture method auto: starting test...", "system", "update");
		// Reset before showing the progress dialog, then set again right after. The watchdog and
		// test threads rely on testing being true when they start.
		testing = false; 
		runOnUiThread(new Runnable() { public void run() {progress.show("Starting...", true, new CancelHandler());} });
		testing = true;
        // Sets the timestamp before the watchdog starts, so its first timeout check measures from
        // now.
        lastActivity = new Date().getTime();
        //
        // watchdog: reports a hang when no progress was made within the timeout
        watchdogThread = new Thread(new Runnable() {
            // Polls every 500 ms and leaves the loop when testing turns false or no progress has
            // been seen for timeout ms. For example, with the last update at t = 10 s and no
            // further updates, the loop ends at about t = 32 s with testing still true.
            public void run() {
            	try {
	            	lastActivity = new Date().getTime();
	                long t = new Date().getTime();
	                while (testing && t-lastActivity < timeout) {
	                    try {
	                    	Thread.sleep(500);
	                    } catch (Exception e) {}
	                	t = new Date().getTime();
	                }
	                // testing can only still be true here if the loop ended on the timeout;
	                // clearing it also makes runTests stop at its next check.
	                if(testing==true) {
	                	testing = false;
	                	//
	    				runOnUiThread(new Runnable() { 
	    					public void run() { 
	    						try {
	    							progress.hide();
	    						} catch (Exception e1) {}
	    		        		//
	    						if(service!=null)
									service.addLog("Capture method auto hangs...", "system", "update");
	    				        // The OK button opens this app's system settings page and then
	    				        // closes this activity.
	    				        try {
	    				        	AlertDialog dialog = new AlertDialog.Builder(viewSettingsCaptureMethodAuto.this)
	    							.setTitle(R.string.information)
	    							.setMessage(getString(R.string.hanging_processes_txt1)+"\n\n"+AppUtils.replacePlaceholders(viewSettingsCaptureMethodAuto.this, AppUtils.replacePlaceholders(viewSettingsCaptureMethodAuto.this, getString(R.string.hanging_processes_fix_manual))))
	    							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    								public void onClick(DialogInterface dialog, int which) {
	    									AppUtils.openAppSettings(viewSettingsCaptureMethodAuto.this, getApplicationContext().getPackageName());
	    									viewSettingsCaptureMethodAuto.super.onBackPressed();
	    								}
	    							}).setCancelable(true).create();
	    							dialog.show();
	    				        } catch (Exception e1) {}
	    				}});
	                }
            	} catch (Exception e) {}
            }
        });
        watchdogThread.start();
		//
        testThread = new Thread(new Runnable() {
            public void run() {
                // testing and lastActivity are volatile, as the watchdog polls them from its own
                // thread.
                testing = true;
                // Start of the measured test time used in the report.
                startTime = new Date().getTime();
                lastActivity = new Date().getTime();
                //
				try {
					// delete prev
					String autodir = ScreenshotUtils.getAutoDir(viewSettingsCaptureMethodAuto.this, settings);
					// Deletes the previous run's capture directory, so files from an earlier test
					// do not stay next to the new ones.
					FileUtils.deleteRecursively(new File(autodir));
					//
					loadMethods();
					//
		        	try {Thread.sleep(500);  } catch (Exception e) { }
		            // Every sleep in this sequence is followed by a lastActivity update, so the
		            // fixed pauses count as progress for the watchdog.
		            lastActivity = new Date().getTime();
		            //
		            runOnUiThread(new Runnable() {
						public void run() {
							// Replaces the progress text; the root result below is appended to
							// this text.
							progress.setMessage(getString(R.string.checking_for_root)+"...");	
						}
		            });	
					// check root
					rootFound = RootHelper.hasRootAccess();
		            //
		        	try {Thread.sleep(500);  } catch (Exception e) { }
		            // rootFound was set on this thread before this runnable is posted, so the UI
		            // thread reads the finished value.
		            lastActivity = new Date().getTime();
		            //
		            runOnUiThread(new Runnable() {
						public void run() {
							if(rootFound) { 
								progress.appendMessage(getString(R.string.root_found)+"...");
			            		if(service!=null)
									service.addLog("Capture method auto: root found...", "system", "update");
							} else {
								progress.appendMessage(getString(R.string.no_root_found)+"...");
				        		if(service!=null)
									service.addLog("Capture method auto: no root found...", "system", "update");
							}
						}
		            });
		            // The updates before and after the 1 s sleep keep the watchdog from counting
		            // that sleep toward its timeout.
		            lastActivity = new Date().getTime();
		        	try {Thread.sleep(1000);  } catch (Exception e) { }
		            lastActivity = new Date().getTime();
		            runOnUiThread(new Runnable() {
						public void run() {
							progress.setMessage("Preparing...");	
						}
		            });						
					// Called once, before the first capture, with the result of the root check.
					RootHelper.applyFramebufferChmod(viewSettingsCaptureMethodAuto.this, rootFound);
		            lastActivity = new Date().getTime();
					//
		        	try {Thread.sleep(600);  } catch (Exception e) { }
		            // runTests runs only if the watchdog or a cancel has not already cleared
		            // testing during preparation.
		            lastActivity = new Date().getTime();
					// start tests
					if(testing)
						runTests();
					//
				} catch (Exception e2) { 
					// A failure during preparation, or an exception that escapes runTests, ends
					// the whole test and shows the message in an alert.
					errorMessage = e2.getMessage();
					if(service!=null)
						service.addLog("Capture method auto: error 1: "+e2.getMessage()+"...", "system", "error");
					// Clearing the flag also ends the watchdog loop, so no hang dialog follows
					// this error alert.
					testing = false;
					//
    				runOnUiThread(new Runnable() { 
    					public void run() { 
    						//
		    		        try{ progress.hide(); } catch(Exception e){}
    						AppUtils.showAlert(viewSettingsCaptureMethodAuto.this, getString(R.string.error), getString(R.string.error)+": "+errorMessage);
    				}});
				}
            }
        });
        testThread.start();
	}
	
	/**
	 * For each method: update the message, hide the progress dialog, pause the service, capture to
	 * a file, resume, show the dialog again, then analyze the file and record the result. If
	 * testing is still true after the loop, the list or the no-method dialog follows; otherwise
	 * the run is reported as cancelled.
	 */
	public void runTests() throws Exception
	{
        lastActivity = new Date().getTime();
		// The same directory that startTest emptied, so all files in it come from this run.
		String autodir = ScreenshotUtils.getAutoDir(viewSettingsCaptureMethodAuto.this, settings);
		//
		runOnUiThread(new Runnable() {
			public void run() {
				progress.setMessage(getString(R.string.testing)+"...");	
			}
        });
		//
		for(final CaptureMethod method : methods) {
            lastActivity = new Date().getTime();
		    //
		    currentMethod = method.label;
		    // Added before the capture, so a method that fails, throws or is the last one before a
		    // cancel still counts as tested.
		    testedMethods+= method.key+",";
		    // The setting "jpg" gives ".jpg" and any other value gives ".png", e.g. key "root3"
		    // with jpg gives "root3.jpg"; the raw setting is still passed to captureToFile.
		    String ext = settings.getString("sett_imageformat", "png").equals("jpg") ? ".jpg" : ".png";
		    String autoFilename = method.key+ext;
		    //
		    runOnUiThread(new Runnable()
			{
			         @Override
			         public void run()
			         {
			        	 progress.setMessage(getString(R.string.checking)+" \""+currentMethod+"\"");
			         }
			});
			// The message is shown for 200 ms, then the progress dialog is hidden; the 400 ms
			// sleep after the pause call gives the posted hide time to take effect before
			// capturing.
			try {Thread.sleep(200);  } catch (Exception e) { }
            runOnUiThread(new Runnable()
			{
			         @Override
			         public void run()
			         {
			        	 progress.hide();
			         }
			});
		    if(service!=null) {
				// Paired with resumeAfterCapture after the capture; each is wrapped in its own
				// try, so one failing does not stop the other.
				try {service.pauseForCapture();} catch (Exception e) {}
		    }
			try {Thread.sleep(400);  } catch (Exception e) { }
			
			lastActivity = new Date().getTime();
			// startT and endT bracket only captureToFile, so the reported timing leaves out the
			// surrounding sleeps.
			long startT = new Date().getTime();
			//	             
		    String[] methodResult = ScreenshotProcessor.captureToFile(this, method.key, autodir, autoFilename, settings.getString("sett_imageformat", "png"));
		    long endT = new Date().getTime();
            lastActivity = new Date().getTime();
		    //
			try {Thread.sleep(200);  } catch (Exception e) { }
		    if(service!=null) {
				try {service.resumeAfterCapture();} catch (Exception e) {}
		    }
            runOnUiThread(new Runnable()
			{
			         @Override
			         public void run()
			         {
			        	 try {
			        		 // Shows the existing progress dialog again instead of calling
			        		 // progress.show, so its accumulated messages stay.
			        		 progress.progressDialog.show();
			        	 } catch (Exception e) {}
			         }
			});
		    
		    try {
			    lastActivity = new Date().getTime();
			    if(methodResult[0].equals("ok")) {
			    	// Analysis reads the file just written; if it throws, the outer catch adds
			    	// "key: message" to errorLog and no result is added.
			    	CaptureResult r = captureAndAnalyze(autodir, autoFilename);
			    	r.methodKey = method.key;
			    	r.filePath = autodir+autoFilename;
			    	r.title = getString(R.string.method)+" \""+method.label+"\" ";
			    	// For example, a capture taking 1530 ms gives 1.53, shown as "1.53 seconds
			    	// (size)".
			    	double timing = (double) (endT-startT)/1000;
			    	//
			    	try {
			    		// If reading or formatting the file size throws, the timing is shown
			    		// without the size.
			    		r.timing = timing+" "+getString(R.string.seconds) 
			    				+" ("+FileUtils.formatFileSize(FileUtils.fileLength(autodir+autoFilename))+")";
			    	} catch (Exception e) {
			    		r.timing = timing+" "+getString(R.string.seconds);
			    	}
			    	//
			    	if(r.needsAdjustment) {
			    		String strt = "";
			    		String rot = "";
			    		if(r.mirrorHorizontal || r.mirrorVertical) {
			    			strt = "";
			    			if(r.mirrorHorizontal) strt += "h";
			    			if(r.mirrorVertical) strt += "v";
			    			strt = getString(R.string.mirror)+": "+strt+" - ";
			    		}
			    		if(r.rotation!=0)
			    			rot = getString(R.string.rotate)+": "+r.rotation+" - ";
			    		String col = "";
			    		if(!r.switchColors.equals(""))
			    			col = getString(R.string.switch_colors)+": "+r.switchColors+" - ";
			    		String bl = "";
			    		if(r.black)
			    			bl = getString(R.string.black)+": "+getString(R.string.yes)+" - ";
			    		r.adjustments = col+rot+strt+bl						    				
			    				+"";
		    			if(r.adjustments.length()>3)
			    			r.adjustments = r.adjustments.substring(0, r.adjustments.length()-3);
			    		//
			    		foundChanges += method.key+":"+r.adjustments+"\n\n";
			    	} else {
			    		r.adjustments = getString(R.string.no_adjustments_needed);
			    	}
			    	// A uniform capture is still added to results, so it appears in the list, but
			    	// it is left out of foundMethods and logged to errorLog as BLACK.
			    	if(!r.black) {		
			    		foundMethods+= method.key+",";
			    		results.add(r);
			    		//
			    		runOnUiThread(new Runnable()
						{
						         @Override
						         public void run()
						         {
						        	 progress.appendMessage(getString(R.string.screenshot_created)+"...");
						        	 if(service!=null)
						        		 service.addLog("Capture method auto: screenshot made ("+currentMethod+")...", "system", "update");
						         }
						});
			    	} else {
		        		errorLog += method.key+": BLACK\n\n";
			    		results.add(r);
			    		//
			    		runOnUiThread(new Runnable()
						{
						         @Override
						         public void run()
						         {
						        	 progress.appendMessage(getString(R.string.screenshot_created)+" ("+getString(R.string.black)+")..."); 
						        	 if(service!=null)
						        		 service.addLog("Capture method auto: screenshot made ("+currentMethod+") - BLACK...", "system", "error");
						         }
						});
					}
				} else {
		        	// A method that did not write a file is logged with its error and adds nothing
		        	// to results.
		        	errorMessage = methodResult[1];
	        		errorLog += method.key+": "+errorMessage+"\n\n";
		    		//
		    		runOnUiThread(new Runnable()
					{
					         @Override
					         public void run()
					         {
					        	 progress.appendMessage(getString(R.string.the_screenshot_was_not_created)+"...");
					        	 progress.appendMessage(getString(R.string.error)+": "+errorMessage);
					        	 if(service!=null)
					        		 service.addLog("Capture method auto: error screenshot method ("+currentMethod+"): "+errorMessage+"...", "system", "error");
							}
					});
			    }
		    } catch (Exception e1) { errorLog += method.key+": "+e1.getMessage()+"\n\n"; }
			//
		    lastActivity = new Date().getTime();
		    // A cleared flag, set by cancel, the watchdog or onDestroy, ends the loop right after
		    // the current method and skips the 1 s pause.
		    if(testing==false)
		    	break;
		    //	             
			try {Thread.sleep(1000);  } catch (Exception e) { }
        }
		//
        endTime = new Date().getTime();
        //
        if(testing) {
        	// testing is cleared before the report and dialogs, which also lets the watchdog leave
        	// its loop quietly.
        	cancelled = "0";
    		testing = false; 
    		reportResults();
    		// results includes uniform captures, so the no-method dialog appears only when no
    		// method produced an analyzable file.
    		if(results.size()==0) 
    			runOnUiThread(new Runnable() { public void run() {showNoMethodDialog();} });
    		else
    			runOnUiThread(new Runnable() { public void run() {showResultsDialog();} });
        } else {
        	// The report still runs when the test is cancelled, with whatever was collected so
        	// far.
        	cancelled = "1";
    		reportResults();
        }
	}
	
	/**
	 * captureAndAnalyze fills rotation, switchColors, needsAdjustment, uniform and black; runTests
	 * then adds the key, path, title, timing and adjustments text.
	 */
	public final class CaptureResult 
	{
		String title = "";
		String adjustments = "";
		String timing = "";
		String filePath = "";
		//
		String methodKey = "";
		/**
		 * 0, 90 or -90 as set by captureAndAnalyze; stored as sett_screenshot_rotate when
		 * selected.
		 */
		int rotation = 0;
		/**
		 * Empty, or one of "b-r", "r-g" and "g-b" naming the two channels found in each other's
		 * place.
		 */
		String switchColors = "";
		boolean mirrorHorizontal = false;
		boolean mirrorVertical = false;
		//
		boolean needsAdjustment = false;
		/**
		 * uniform and black are set together, when all twelve samples in captureAndAnalyze are
		 * equal.
		 */
		boolean uniform = false;
		boolean black = false;
	}
	
	/**
	 * Reads the file's dimensions without decoding it, loads a scaled copy of at most 200x200, and
	 * compares sampled pixels with the known pattern. Rotation is checked first because it decides
	 * where the color samples are taken.
	 */
	private CaptureResult captureAndAnalyze(String autodir, String autoFilename) throws Exception
	{
		CaptureResult r = new CaptureResult();
		//
        int image_width = 0;
        int image_height = 0;
        try {
	        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true; // obtain the size of the image, without loading it in memory
			InputStream fis = new FileInputStream(new File(autodir+autoFilename));
			BitmapFactory.decodeStream(fis, null, bitmapOptions);
	        // If decoding fails both stay 0; 0 is neither greater nor less than 0, so the rotation
	        // check is skipped and rotation stays 0.
	        image_width = bitmapOptions.outWidth;
	        image_height = bitmapOptions.outHeight;
	        fis.close();
        } catch (Exception e2) {}
        //
		int[] screensize = ScreenshotUtils.getScreenSize(this);
		int screen_width = screensize[0];
		int screen_height = screensize[1];
		//
		Bitmap bitmap = AppUtils.loadScaledBitmap(autodir+autoFilename, 200, 200, false);
    	// This throws if loadScaledBitmap returns null. The exception reaches runTests, whose
    	// catch lists this method in errorLog.
    	int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// The row stride equals the width, so pixel (x, y) is at index y * width + x, the layout
		// pixelAt expects.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		//
		// check rotate
		if ((image_height>image_width && screen_height<=screen_width) || (image_height<image_width && screen_height>=screen_width)) {
            // Runs only when the capture and the screen disagree on portrait versus landscape. -90
            // is chosen when both samples on the left edge are equal, the two on the right edge
            // differ, and the upper right sample is closer to black; 90 is the same test with the
            // edges swapped and the upper left sample farther from black.
            try {
		        //
				if (pixelAt(pixels, 1, bitmap.getHeight() / 3 , bitmap.getWidth(), bitmap.getHeight()) == pixelAt(pixels, 1, bitmap.getHeight() / 3 * 2, bitmap.getWidth(), bitmap.getHeight())
				   && pixelAt(pixels, bitmap.getWidth() - 1, bitmap.getHeight() / 3, bitmap.getWidth(), bitmap.getHeight()) != pixelAt(pixels, bitmap.getWidth() - 1, bitmap.getHeight() / 3 * 2, bitmap.getWidth(), bitmap.getHeight())
				   && (colorDistance(Color.rgb(0, 0, 0), pixelAt(pixels, bitmap.getWidth() - 1, bitmap.getHeight() / 3, bitmap.getWidth(), bitmap.getHeight())) < colorDistance(Color.rgb(0, 0, 0), pixelAt(pixels, bitmap.getWidth() - 1, bitmap.getHeight() / 3 * 2, bitmap.getWidth(), bitmap.getHeight())))) {
					r.rotation= -90; r.needsAdjustment = true;
				} else if (pixelAt(pixels, bitmap.getWidth() - 1, bitmap.getHeight() / 3, bitmap.getWidth(), bitmap.getHeight()) == pixelAt(pixels, bitmap.getWidth() - 1, bitmap.getHeight() / 3 * 2, bitmap.getWidth(), bitmap.getHeight())
				   && pixelAt(pixels, 1, bitmap.getHeight() / 3, bitmap.getWidth(), bitmap.getHeight()) != pixelAt(pixels, 1, bitmap.getHeight() / 3 * 2, bitmap.getWidth(), bitmap.getHeight())
				   && (colorDistance(Color.rgb(0, 0, 0), pixelAt(pixels, 1, bitmap.getHeight() / 3, bitmap.getWidth(), bitmap.getHeight())) > colorDistance(Color.rgb(0, 0, 0), pixelAt(pixels, 1, bitmap.getHeight() / 3 * 2, bitmap.getWidth(), bitmap.getHeight())))) {
					r.rotation= 90; r.needsAdjustment = true;
				} else {
					// Neither edge pattern matched, or a lookup threw, so rotation stays 0 and no
					// rotate adjustment is reported.
					r.rotation= 0;
				}
            } catch (Exception e) { 
            }
		}
        //
		// check colors
		int redSample;
		int greenSample;
		int blueSample;
		// For 0 the samples are the centers of the three horizontal thirds at mid-height: with
		// width 200, 200/3 = 66 and 66/2 = 33, so x = 33, 99 and 165. For ±90 they are taken down
		// the vertical centerline, and for 90 the order is read as blue, green, red.
		if (r.rotation==90) {
			blueSample = pixelAt(pixels, bitmap.getWidth() / 2, bitmap.getHeight() / 3 * 1 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			greenSample = pixelAt(pixels, bitmap.getWidth() / 2, bitmap.getHeight() / 3 * 2 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			redSample = pixelAt(pixels, bitmap.getWidth() / 2, bitmap.getHeight() / 3 * 3 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
		} else if (r.rotation==-90) {
			redSample = pixelAt(pixels, bitmap.getWidth() / 2, bitmap.getHeight() / 3 * 1 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			greenSample = pixelAt(pixels, bitmap.getWidth() / 2, bitmap.getHeight() / 3 * 2 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			blueSample = pixelAt(pixels, bitmap.getWidth() / 2, bitmap.getHeight() / 3 * 3 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
		} else {
			redSample = pixelAt(pixels, bitmap.getWidth() / 3 * 1 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight());
			greenSample = pixelAt(pixels, bitmap.getWidth() / 3 * 2 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight());
			blueSample = pixelAt(pixels, bitmap.getWidth() / 3 * 3 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight());
		}
		// Each sample becomes "red", "green", "blue" or "" when it is equally close to two of
		// them.
		String col1 = colorName(redSample);
		String col2 = colorName(greenSample);
		String col3 = colorName(blueSample);
		// Only the first matching swap is recorded; a capture whose names match none of these
		// three patterns, for example all "", keeps switchColors empty.
		if (col1.equals("blue") && col3.equals("red")) {
			r.switchColors = "b-r"; r.needsAdjustment = true;
		} else if (col1.equals("green") && col2.equals("red")) {
			r.switchColors = "r-g"; r.needsAdjustment = true;
		} else if (col2.equals("blue") && col3.equals("green")) {
			r.switchColors = "g-b"; r.needsAdjustment = true;
		}
		//
		// check black
		try {
			// p1 to p9 are the centers of a 3x3 grid, e.g. (33, 33) for a 200x200 bitmap, and p10
			// to p12 sit four pixels from the top in each third.
			int p1 = pixelAt(pixels, bitmap.getWidth() / 3 * 1 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 3 * 1 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			int p2 = pixelAt(pixels, bitmap.getWidth() / 3 * 2 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 3 * 1 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			int p3 = pixelAt(pixels, bitmap.getWidth() / 3 * 3 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 3 * 1 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			int p4 = pixelAt(pixels, bitmap.getWidth() / 3 * 1 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 3 * 2 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			int p5 = pixelAt(pixels, bitmap.getWidth() / 3 * 2 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 3 * 2 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			int p6 = pixelAt(pixels, bitmap.getWidth() / 3 * 3 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 3 * 2 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			int p7 = pixelAt(pixels, bitmap.getWidth() / 3 * 1 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 3 * 3 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			int p8 = pixelAt(pixels, bitmap.getWidth() / 3 * 2 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 3 * 3 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
			int p9 = pixelAt(pixels, bitmap.getWidth() / 3 * 3 - bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 3 * 3 - bitmap.getHeight() / 3 / 2, bitmap.getWidth(), bitmap.getHeight());
	
			int p10 = pixelAt(pixels,bitmap.getWidth() / 3 * 1 - bitmap.getWidth() / 3 / 2, 4, bitmap.getWidth(), bitmap.getHeight());
			int p11 = pixelAt(pixels,bitmap.getWidth() / 3 * 2 - bitmap.getWidth() / 3 / 2, 4, bitmap.getWidth(), bitmap.getHeight());
			int p12 = pixelAt(pixels,bitmap.getWidth() / 3 * 3 - bitmap.getWidth() / 3 / 2, 4, bitmap.getWidth(), bitmap.getHeight());
			//
			if (p1 == p2 && p2 == p3 && p3 == p4 && p4 == p5 && p5 == p6 && p6 == p7 && p7 == p8 && p8 == p9 && p9 == p10
			 && p10 == p11 && p11 == p12 && p12 == p1) {
				r.uniform = true; r.black = true; r.needsAdjustment = true;
			}
			
		} catch (Exception e) { }
		//
		return r;
	}
	
	/**
	 * Picks the nearest of pure red, green and blue by RGB distance and needs a strict minimum.
	 * Black (0,0,0) is 255 from all three, so it gives "", as does white.
	 */
	private static String colorName(int color)
	{
		String res = "";
		try {
	        double d1 = colorDistance(Color.rgb(255, 0, 0), color);
	        double d2 = colorDistance(Color.rgb(0, 255, 0), color);
	        double d3 = colorDistance(Color.rgb(0, 0, 255), color);
	        //
	        res = "";
	        if(d1<d2 && d1<d3) {
	            res = "red";
	        } else if(d2<d1 && d2<d3) {
	            res = "green";
	        } else if(d3<d1 && d3<d2) {
	            res = "blue";
	        }
	        
		} catch (Exception e) {}
		return res;
	}
	
	/**
	 * Splits each packed int into 8-bit red, green and blue, ignores alpha, and returns their
	 * Euclidean distance. Red against black gives 255, and the largest possible value is sqrt(3 *
	 * 255^2), about 441.7.
	 */
	private static double colorDistance(int c1, int c2)
	{
		double b1 = c1 & 0xff;
        double g1 = (c1 >> 8) & 0xff;
        //
        double b2 = c2 & 0xff;
        double g2 = (c2 >> 8) & 0xff;	
        //
		double r1, r2;
		r1 = (c1 >> 16) & 0xff;
		r2 = (c2 >> 16) & 0xff;
		//
		double d = 0;
        try {
	        d = Math.sqrt(Math.pow(r2 - r1, 2) + Math.pow(g2 - g1, 2) + Math.pow(b2 - b1, 2));
		} catch (Exception e) {}
        return d;
	}
	
	/**
	 * Any index outside the array throws inside the try and yields 0, so an off-image lookup
	 * returns 0 instead of failing the caller.
	 */
	private static int pixelAt(int[] pixels, int x, int y, int width, int height)
	{
		int result = 0;
		//
		try {
			if (x > width) {
				result = pixels[y * width + width];
			} else {
				result = pixels[y * width + x];
			}
		} catch (Exception e) {}
		//
		return result;
	}
	
	/**
	 * Called on the UI thread when no capture file could be analyzed. The message depends on
	 * rootFound and on the language. OK opens the no-capture-method help activity and closes this
	 * one; for non-English locales a second dialog first shows the English explanation after the
	 * english_only notice.
	 */
	public void showNoMethodDialog()
	{
		// Clears the flag in case this dialog is reached while it is still set.
		testing = false; 
		runOnUiThread(new Runnable(){public void run(){try{progress.dismiss();} catch(Exception e){}}});
		//
	    String stext = getString(R.string.loading);
		try {
	    	if(!"en".equals(getString(R.string.this_language_short)))
	    		stext = getString(R.string.capture_methods_no_method_found);
			else {
				// Root users get the shorter text; others get the explanation that the steps do
				// not root the device.
				if(rootFound)
    				stext = 
    					"No available screenshot method has been found. Don't worry though, you can enable screenshot capability really easy.\n\n"
    					+"You can connect your device to your computer and run a file which will enable screenshot capability. Please follow the help which you can find here: "+getString(R.string.app_name)
    					+" > Settings > Capture Methods > No capture method help"
    					+"\n\nIf you press OK you will automatically go to the \"No capture method help\" page.";
				else
    				stext = 
        				"No available screenshot method has been found. Don't worry though, this is quite normal on unrooted devices, please continue reading"
        				+" because you will need to follow some steps but you DON'T need to root your device."
        				+"\n\nIn order to enable screenshot functionality you will need to take a few more steps, the same steps other screenshot apps"
        				+" require you to take as well. The steps require you to run a small tool on your computer and connect your device to that"
        				+" computer so the tool can enable screenshot functionality. This DOES NOT root your phone/tablet, it will only enable screenshot functionality"
        				+" and once you reboot your device it will be disabled automatically again by Android. Nothing will be changed to your phone/tablet!"
        				+"\n\nPlease follow the help which you can find here: "+getString(R.string.app_name)
        				+" > Settings > Capture Methods > No capture method help"
        				+"\n\nIf you press OK you will automatically go to the \"No capture method help\" page.";
			}
		} catch (Exception e) {
	    }
		try {
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.information)
			.setMessage(stext)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Non-English users saw only the translated summary, so this second dialog
						// adds the English text before the help page opens.
						if(!"en".equals(getString(R.string.this_language_short))) {
							String stext1 = getString(R.string.loading);
							try {
								if(rootFound)
				    				stext1 = 
				    					"No available screenshot method has been found. Don't worry though, you can enable screenshot capability really easy.\n\n"
				    					+"You can connect your device to your computer and run a file which will enable screenshot capability. Please follow the help which you can find here: "+getString(R.string.app_name)
				    					+" > Settings > Capture Methods > No capture method help"
				    					+"\n\nIf you press OK you will automatically go to the \"No capture method help\" page.";
								else
				    				stext1 = 
				        				"No available screenshot method has been found. Don't worry though, this is quite normal on unrooted devices, please continue reading"
				        				+" because you will need to follow some steps but you DON'T need to root your device."
				        				+"\n\nIn order to enable screenshot functionality you will need to take a few more steps, the same steps other screenshot apps"
				        				+" require you to take as well. The steps require you to run a small tool on your computer and connect your device to that"
				        				+" computer so the tool can enable screenshot functionality. This DOES NOT root your phone/tablet, it will only enable screenshot functionality"
				        				+" and once you reboot your device it will be disabled automatically again by Android. Nothing will be changed to your phone/tablet!"
				        				+"\n\nPlease follow the help which you can find here: "+getString(R.string.app_name)
				        				+" > Settings > Capture Methods > No capture method help"
				        				+"\n\nIf you press OK you will automatically go to the \"No capture method help\" page.";
			    			} catch (Exception e1) {
			    	        }
							AlertDialog dialog1 = new AlertDialog.Builder(viewSettingsCaptureMethodAuto.this)
							.setTitle(R.string.information)
							.setMessage(getString(R.string.english_only)+"\n\n"+stext1)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try{
					            		// The help screen is started before this activity
					            		// finishes, so it takes this activity's place when the
					            		// user goes back.
					            		Intent myIntent11 = new Intent(viewSettingsCaptureMethodAuto.this, viewSettingsCaptureMethodNoCaptureMethodHelp.class);
					            		startActivity(myIntent11);
									} catch (Exception e1) {} 
				            		//
									testing = false;
									viewSettingsCaptureMethodAuto.super.onBackPressed();
								}
							}).setCancelable(false).create();
							dialog1.show();
						} else {
				    		try{
			            		Intent myIntent11 = new Intent(viewSettingsCaptureMethodAuto.this, viewSettingsCaptureMethodNoCaptureMethodHelp.class);
			            		startActivity(myIntent11);
							} catch (Exception e1) {} 
			        		//
							testing = false;
							viewSettingsCaptureMethodAuto.super.onBackPressed();
						}
					} catch (Exception e1) {}
				}
			}).setCancelable(false).create();
			dialog.show();
        } catch (Exception e1) {}
	}
	
    public void showResultsDialog()
    {
    	// The labels are localized here, before any row can be clicked; index 0 means view and
    	// index 1 means select.
    	selectOptions = new String[]{getString(R.string.view), getString(R.string.select)};
		testing = false;
		// The progress dialog is dismissed here, not only hidden, because the test is over.
		runOnUiThread(new Runnable(){public void run(){try{progress.dismiss();} catch(Exception e){}}});
		//
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.capture_method);
        //
		LinearLayout laymain = new LinearLayout(this);
		laymain.setOrientation(LinearLayout.VERTICAL);
        //
        ListView mainListView = new ListView( this );
        mainListView.setCacheColorHint(Color.TRANSPARENT);
        laymain.addView(mainListView);
        //
        try {
        	// Shares the bitmap cache whose executor and maps are cleaned up in onDestroy; each
        	// row's click goes to OnClickHandler.
        	final ImageListAdapter ilistadapter = new ImageListAdapter(this, cache, new OnClickHandler(), results);
        	mainListView.setAdapter(ilistadapter);
        } catch (Exception e) {
        	e.printStackTrace();
        }
		//
        builder.setView(laymain);
	    // Cancel logs the choice and closes the activity without changing any capture setting.
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	try {
		    		if(service!=null)
						service.addLog("Capture method auto: cancel button pressed...", "system", "update");
	        		testing = false;
		    		viewSettingsCaptureMethodAuto.super.onBackPressed();
	        	} catch (Exception e) {}
	        }
	    });
	    try {
		    builder.show();
		} catch (Exception e1) {} 
    }
    //
    
    public final class CaptureMethod
    {
    	/**
    	 * Shown in the progress message and result title; key names the capture file, goes into
    	 * the report and is stored as sett_capturemethod_type.
    	 */
    	String label = "";
		String key = "";
		//
		public CaptureMethod(String label, String key) {
			this.label = label;
			this.key = key;
		}
    }
    
    /**
     * The clicked row's tag must be a CaptureMethodHolder; its result is kept in selectedResult
     * for the nested dialogs.
     */
    class OnClickHandler implements View.OnClickListener
    {
		@Override
		public void onClick(View clicked) 
		{
			try {
				final CaptureMethodHolder holder = (CaptureMethodHolder) clicked.getTag();
				// Kept in a field because the confirm listener runs later, after this click
				// handler has returned.
				selectedResult = holder.captureResult;
				//
				AlertDialog.Builder builder = new AlertDialog.Builder(viewSettingsCaptureMethodAuto.this);
			    builder.setTitle(R.string.select).setItems(selectOptions, new DialogInterface.OnClickListener() {
			        @SuppressLint("NewApi")
					public void onClick(DialogInterface dialogInterface, int which) {
			        	try {
							// Dismisses the chooser created below, whichever item was picked.
							viewSettingsCaptureMethodAuto.this.dialog.dismiss();
					    } catch (Exception e) { 
					    }
			        	// The 'which' argument contains the index position of the selected item
			        	if(which==0) 
			        	{
			        		//
				            try {
				                Intent intent = new Intent();
				                intent.setAction(Intent.ACTION_VIEW);
				                intent.setDataAndType(Uri.parse("file://"+selectedResult.filePath), "image/*");
				                startActivity(intent);
				            } catch (Exception e) {}
				            //
			        	} else if(which==1) 
			        	{
			        		try {
				        		String rotNote = "";
			        			// The note is added when auto-rotation is on (the default), SDK is
			        			// 8 or higher and the display is not at ROTATION_0; these are the
			        			// cases where the rotation below is not stored.
			        			if(settings.getBoolean("sett_screenshot_rotate_auto_apply", true) && android.os.Build.VERSION.SDK_INT >= 8) {
			        				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			        		        int rotation = display.getRotation();
			        				if(rotation!=Surface.ROTATION_0)
				        				rotNote = " However, the rotate adjustment will not be applied since automatic rotation has been enabled on the screenshot adjustments page.";
			        			}
			        			String stext = getString(R.string.loading);
			        		    try {
			        		    	if(!"en".equals(getString(R.string.this_language_short)))
			        		    		stext = getString(R.string.do_select_ss_capt_method)+"\n\n"+AppUtils.replacePlaceholders(viewSettingsCaptureMethodAuto.this, getString(R.string.screenshottaken_wrongcolors_mssg));
			        		        	else
			        		        		stext = getString(R.string.do_select_ss_capt_method)+
			        		        			" If you select yes the automatic screenshot adjustments will also be applied."
							        				+rotNote
				        		        			+"\n\n"+
				        		        					"If the screenshot doesn't look ok you can change that here: "
				        		        					+getString(R.string.app_name)
				        		        					+" > Settings > Screenshot adjustments";
			        		       } catch (Exception e) {
			        		       }
			        	    	new AlertDialog.Builder(viewSettingsCaptureMethodAuto.this)
			        			.setTitle(R.string.question)
			        			.setMessage(stext)
			        			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			        				@SuppressLint("NewApi")
									public void onClick(DialogInterface dialog, int which) {
			        					try {
			        						// Choosing Yes stores the method key, the color swap,
			        						// the rotation when allowed, and the mirror flags,
			        						// then closes the activity.
			        						settings.setInt("didtakessokint", 2);
			        						settings.setString("sett_capturemethod_type", selectedResult.methodKey);
			        						settings.setString("sett_screenshot_switchcolors", selectedResult.switchColors);
			        						if (android.os.Build.VERSION.SDK_INT >= 8) {
			        							// The rotation is stored only at ROTATION_0 or with
			        							// auto-rotation off, matching the note shown in the
			        							// question; below SDK 8 it is stored in every case.
			        							if(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()==Surface.ROTATION_0 || !settings.getBoolean("sett_screenshot_rotate_auto_apply", true))
			        								settings.setInt("sett_screenshot_rotate", selectedResult.rotation);
			        						} else {
			        							settings.setInt("sett_screenshot_rotate", selectedResult.rotation);
			        						}
			        						settings.setBoolean("sett_screenshot_mirror_horizontal", selectedResult.mirrorHorizontal);
			        						settings.setBoolean("sett_screenshot_mirror_vertical", selectedResult.mirrorVertical);
			        						//
			        						if(service!=null)
			        							service.addLog("Capture method auto: method selected ("+selectedResult.methodKey+")...", "system", "update");
			        						//
			        						testing = false;
			        						viewSettingsCaptureMethodAuto.super.onBackPressed();
			        					} catch (Exception e1) {} 
			        				}
			        			})
			        			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			        				// No leaves all settings unchanged; the chooser is already
			        				// dismissed, so the user returns to the result list.
			        				public void onClick(DialogInterface dialog, int which) {
			        					// User cancelled the dialog
			        				}
			        			}).setCancelable(true).create().show();
					        } catch (Exception e1) {} 
		            	}
			        }
			    });
			    // Stored in the field so the item listener above can dismiss it.
			    dialog = builder.create();
	            dialog.show();
			} catch (Exception e) {
			}
		}
    }
	
	/**
	 * Gathers device information and this run's summary into a map, turns it into form pairs and
	 * posts them on a separate thread. Any failure is ignored and nothing reaches the user.
	 */
	private void reportResults()
	{
		reportThread = new Thread(new Runnable() {
			public void run() { 
		        try {
		        	// Created with capacity 2 but grows to hold every entry in params.
		        	List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
		    		HashMap<String, String> params = AppUtils.collectDeviceInfo(viewSettingsCaptureMethodAuto.this);
		    		//
			        if(rootFound)
		    			params.put("ss_hashroot", "1");
		    		else
		    			params.put("ss_hashroot", "0");
		    		//
		    		params.put("ss_capturemethod_set", settings.getString("sett_capturemethod_type", "noroot16DEFAULT"));
		    		params.put("ss_capturemethods_tested", testedMethods);
		    		params.put("ss_capturemethods_found", foundMethods);
		    		params.put("ss_capturemethods_found_changes", foundChanges);
		    		params.put("ss_capturemethods_cancelled", cancelled);
		    		params.put("ss_capturemethods_error", errorLog);
		    		// The test duration in seconds; for example, 95000 ms gives "95.0".
		    		double timing = (double) (endTime-startTime)/1000;
		    		params.put("ss_capturemethods_timetook", ""+timing);
		    		//
					try {
								// Each check records whether a specific system screenshot
								// component exists, as "1" or "0"; all four share one try, so if
								// one throws the later keys are left out.
								if(AppUtils.isServiceAvailable(viewSettingsCaptureMethodAuto.this, Intent.ACTION_MAIN, "com.sec.android.app.screencapture", "com.sec.android.app.screencapture.ScreenCaptureService"))
									params.put("ss_capturemethods_intent_samsung1", "1");
								else
									params.put("ss_capturemethods_intent_samsung1", "0");
								if(AppUtils.isActivityAvailable(viewSettingsCaptureMethodAuto.this, Intent.ACTION_MAIN, "com.htc.mysketcher", "com.htc.mysketcher.FlashActivity"))
									params.put("ss_capturemethods_intent_htc1", "1");
								else
									params.put("ss_capturemethods_intent_htc1", "0");
								if(AppUtils.isActivityAvailable(viewSettingsCaptureMethodAuto.this, Intent.ACTION_MAIN, "com.lge.util", "com.lge.util.ScreencaptureActivity"))
									params.put("ss_capturemethods_intent_lge1", "1");
								else
									params.put("ss_capturemethods_intent_lge1", "0");		
		    		    if(AppUtils.isServiceAvailable(viewSettingsCaptureMethodAuto.this, Intent.ACTION_MAIN, "com.android.systemui", "com.android.systemui.screenshot.TakeScreenshotService"))
		    		    	params.put("ss_capturemethods_intent_android1", "1");
		    		    else
		    		    	params.put("ss_capturemethods_intent_android1", "0");		    		    
							//
					} catch (Exception e) {}
		    		//
		    		try {
		    			int[] screensize = ScreenshotUtils.getScreenSize(viewSettingsCaptureMethodAuto.this);
						// Sent as "widthxheight", e.g. "720x1280", using the same helper that
						// captureAndAnalyze uses.
						params.put("system_screensize", screensize[0]+"x"+screensize[1]);
	            	} catch (Exception e2) { }
	            	//
		    		params.put("system_manufacturer", android.os.Build.MANUFACTURER);
		    		params.put("system_display", Build.DISPLAY);
		    		params.put("system_cpuabi", Build.CPU_ABI);
		    		params.put("system_board", Build.BOARD);
		    		try { 
		    			// Error is caught as well as Exception; if PATH is unset, getenv returns
		    			// null and the entry holds null.
		    			params.put("system_path", System.getenv("PATH"));
		    		} catch (Exception e) {
		    	    } catch (Error e) {
		    	    }
		    		//
					Iterator<?> myVeryOwnIterator = params.entrySet().iterator();
					while(myVeryOwnIterator.hasNext()) {
					    Entry<?,?> myEntry = (Entry<?,?>) myVeryOwnIterator.next();
					    String key = (String) myEntry.getKey();
					    String value = (String) myEntry.getValue();
					    nvps.add(new BasicNameValuePair(key, value));
					}
					// The address includes the web_unique string resource; any network failure is
					// caught below and ignored.
					HttpRequestHelper.postForm(nvps, "http://www.vendor.example/ext_api/android/"+getString(R.string.web_unique)+"/capturemethods_auto.html");
		        } catch (Exception e1) {}
			}
		});
		reportThread.start();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clearing the flag first makes a running test loop and watchdog stop, so they do not post
		// dialogs to a destroyed activity.
		testing = false; 
		try {progress.hide();} catch (Exception e1) {}
		try {progress.dismiss();} catch (Exception e1) {}
		// Releases the keep-screen-on flag set in onCreate.
		try {setKeepScreenOn(this, false);  } catch (Exception e) { }
		//
		try {unbindService(serviceConnection);  } catch (Exception e) { }
		//
		try {
			// shutdownNow stops pending bitmap loads and interrupts running ones before the cache
			// maps are cleared.
			cache.executor.shutdownNow();
		  } catch (Exception e) {
		  }
		try {
			cache.bitmapCache.clear();
		  } catch (Exception e) {
		  }
		try {
			cache.viewUrls.clear();
		  } catch (Exception e) {
		  } 
	}
	
	/**
	 * FILL_PARENT, used for both layout dimensions; onCreate also assigns it before building the
	 * views.
	 */
	int layoutSize = LinearLayout.LayoutParams.FILL_PARENT;
    /**
     * Gives this activity its service reference once binding succeeds and drops it on disconnect;
     * unbinding happens in onDestroy.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try { 
            	// The binder is cast to ServiceBinder to get the service; if the cast fails the
            	// exception is caught and service stays null.
            	service = ((ServiceBinder)binder).getService(); 
            	if(service!=null) {
            		service.addLog("Capture method auto displayed (id: "+settings.getString("unique_id_gen", "empty")+")...", "system", "update");
            	}
            } catch (Exception e) { }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	// From here on, every service call in this class is skipped by its null check.
        	service = null;
        }
    };
}
