/*
 * An Android activity shows one screenshot file, named by the "_img_loc" intent extra, and offers
 * Edit, Share, View and Other menus for it. The edit, revert and delete jobs each run on a new
 * background thread. They share the volatile `working` flag with the progress dialog, whose cancel
 * listener clears it, and report back through runOnUiThread. A FileObserver watches the image path
 * for finished writes and schedules a debounced reloadImage. That reload is how edits made here,
 * in the crop or draw screens, or by other apps, reach the preview. When files are deleted, the
 * caller gets RESULT_OK with a "refreshall" extra so it can rebuild its list.
 */
package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seldetra.screenshotultimatepro.crop.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class viewScreenshotTaken extends Activity {
	
	Prefs prefs;
    
    ImageUploader uploader;
	ProgressHelper progress;
    
    ImageView imageView;
    
    public Handler handler;
    FrameLayout layout;
    StartMessage startMessage;
    
    /**
     * Placeholder labels only: each Share click replaces this with a new array whose first entry
     * is localized, and the array order must match the modetype branches in ShareClickListener.
     */
    String[] shareItems = {"Share", "Imgur", "POST", "ImageShack", "TwitPic", "Tumblr", "Uploads.im"};
    /**
     * Rebuilt from localized strings on each Other click; index 0 to 4 map to information,
     * gallery, revert, delete and close in OtherClickListener.
     */
    String[] otherItems = {"Information", "View all screenshots", "Revert to original", "Delete", "Close"};
    /**
     * Every edit, revert, delete and the file observer work on this one path, and the backup is
     * always this path plus ".bak", e.g. "/x/a.png" and "/x/a.png.bak". It stays "" when the extra
     * is missing.
     */
    String imagePath = "";
    /**
     * "edit" or "share" opens that menu at once on start; any other value shows the rating prompts
     * instead.
     */
    String doAfter = "";
    
    /**
     * Volatile because the progress dialog's cancel listener writes it on the UI thread while
     * worker threads read it between steps; true while a job may continue, false once cancelled.
     */
    volatile boolean working = false;
    Dialog editDialog;
    Dialog shareDialog;
    Dialog otherDialog;
    
    /**
     * Holds the widget state of the edit dialogs (rotation, mirror flags, effect flags, text
     * fields), which applyEdit's worker reads after the user presses Apply.
     */
    FastEditDialogs dialogs = new FastEditDialogs();
    AlertDialog fileNameDialog;
    
    Runnable pendingUpdate;
    
    CaptureHolder captureHolder = new CaptureHolder();
    
    AppRateDialog rateDialog = new AppRateDialog();
    RateDialogHelper rateHelper = new RateDialogHelper();
    
    /**
     * At most one scanner is kept; scanMedia disconnects the previous one before creating the
     * next, and onDestroy disconnects the last.
     */
    MediaScanHelper mediaScanner = null;
    
    boolean backPressHandled = false;
    
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		prefs = new Prefs(viewScreenshotTaken.this);
        
		if (startMessage == null) {startMessage = new StartMessage(viewScreenshotTaken.this);}
    	
		// The language is only re-applied when the setting is not "auto"; any failure is swallowed
		// so the page still opens.
		try { if (!prefs.getString("sett_language1", "auto").equals("auto")) { ((ApplicationExtended)getApplication()).applyLanguage();} } catch (Exception e){} catch (Error e){}
		
		uploader = new ImageUploader(this, new Handler());
		
        // -1 means no stored theme. The theme is set before setContentView so the layout inflates
        // with it.
        if (prefs.getInt("sett_theme", -1)!=-1) { try { setTheme(prefs.getInt("sett_theme", -1)); } catch (Exception e) {} catch (Error e) {} }

        progress = new ProgressHelper(this);

        // If the intent has no extras, getExtras() returns null, the exception is caught and
        // imagePath keeps its "" default.
        try { imagePath = getIntent().getExtras().getString("_img_loc"); } catch (Exception e) {}
        try { doAfter = getIntent().getExtras().getString("_doafter", ""); } catch (Exception e) {}
        try {
        	// Window features must be requested before setContentView, which is why these calls
        	// come first.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {}
        try {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {}
        
        setContentView(R.layout.activity_viewscreenshottaken);
        
        
        layout = (FrameLayout) findViewById(R.id.relSSTaken);
        
        imageView = (ImageView) findViewById(R.id.Takenimg1);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The same colour is used as the filter over the bitmap and as the view background below,
        // so transparent areas and the image share one tint.
        imageView.setColorFilter(new PorterDuffColorFilter(0x6e000000,PorterDuff.Mode.SRC_ATOP));     
        imageView.setImageBitmap(AppUtils.loadBitmap(imagePath, true));
        
        imageView.setBackgroundColor(0x6e000000);
        
        Button buttonEdit = (Button)findViewById(R.id.buttonEdit);
        buttonEdit.setOnClickListener(new EditClickListener());
        Button buttonShare = (Button)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new ShareClickListener());
        Button buttonView = (Button)findViewById(R.id.buttonView);
        buttonView.setOnClickListener(new ViewClickListener());
        
        
        Button buttonOther = (Button)findViewById(R.id.buttonOther);
        buttonOther.setOnClickListener(new OtherClickListener());
        
        
        try {
        	// Memory in use by my application (in bytes)
        	Long memoryUse = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        	 
        	// Max memory available for my application (in bytes)
        	Long memoryMax = Runtime.getRuntime().maxMemory();
        	if (memoryMax - memoryUse > 15728640) {
        	}
        	
        } catch (Exception e) {} catch (Error e) {}
        
        
        // watch the image file for changes
        startWatching();
        
        // performClick opens the Edit or Share menu as if the user tapped it; the rating prompts
        // are only offered when neither was requested.
        if (doAfter.equals("edit")) {
        	buttonEdit.performClick();
        } else if (doAfter.equals("share")) {
        	buttonShare.performClick();
        } else {
	        runOnUiThread(new Runnable() {
	            public void run() {
	            	// Each prompt is guarded separately so a failure in the first does not stop
	            	// the second.
	            	try { rateHelper.checkAndShow(viewScreenshotTaken.this); } catch (Exception e) {}
	            	try {
	            		rateDialog.show(viewScreenshotTaken.this);
	            	} catch (Exception e) {}
	            }
	        });
        }
        
        try {
	    	// The introduction keeps appearing until the box is ticked: Continue stores the box's
	    	// current state, so an unticked box writes false and the message returns next time.
	    	if (!prefs.getBoolean("mssg_screenshottakenewr456", false)) {
	    		AlertDialog.Builder builder = dialogs.createMessageDialog(this, getString(R.string.information), 
	    				AppUtils.replacePlaceholders(this, getString(R.string.on_this_page_you_can_edit_and_share_the_taken_screenshot)) + "\n\n" +
	    				AppUtils.replacePlaceholders(this, getString(R.string.screenshottaken_wrongcolors_mssg)) + "\n\n" +
	    				AppUtils.replacePlaceholders(this, getString(R.string.screenshottaken_distorted_mssg)) + "\n\n" +
	    				AppUtils.replacePlaceholders(this, getString(R.string.screenshottaken_hidethis_mssg)));
	    		
	    		builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	// dontShowAgainBox belongs to the dialog just built by createMessageDialog
			        	// and is read only when Continue is pressed.
			        	boolean dontShowAgain = dialogs.dontShowAgainBox.isChecked();
			        	prefs.setBoolean("mssg_screenshottakenewr456", dontShowAgain);
			        }
			    });
			    
	    		builder.show();
			}
		} catch (Exception e) {}
    }
    

    
    @Override
	public void onBackPressed() {
    	
    	try { consumeBackPress(); } catch (Exception e) {} catch (Error e) {}
		
        // The "sett_backpresspreview" setting picks the behaviour: "askdelete" confirms first,
        // "delete" removes the files without asking, anything else just closes. The "refreshall"
        // extra is only added when files were deleted.
        if (prefs.getString("sett_backpresspreview", "nothing").equals("askdelete")) {
        	try { new AlertDialog.Builder(viewScreenshotTaken.this).setTitle(R.string.delete).setMessage(R.string.are_you_sure_you_want_to_delete)
        		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
                        	
        				// Runs on the UI thread and removes both the image and its ".bak" backup.
        				deleteFiles();
        				try { Intent intent = new Intent(); intent.putExtra("refreshall", true); viewScreenshotTaken.this.setResult(android.app.Activity.RESULT_OK, intent); } catch (Exception e) {}
                        try { viewScreenshotTaken.this.finish(); } catch (Exception e) {}
                        
                }}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {

                	// Declining the delete still closes the page, with a plain RESULT_OK and no
                	// refresh request.
                	try { viewScreenshotTaken.this.setResult(android.app.Activity.RESULT_OK); } catch (Exception e) {}
                	try { viewScreenshotTaken.this.finish(); } catch (Exception e) {}
                	
                }}).setCancelable(true).create().show();
        	} catch (Exception e) {}
        } else if (prefs.getString("sett_backpresspreview", "nothing").equals("delete")) {
        	deleteFiles();
        	// Watching stops before finish so no delayed reload fires against a closing page.
        	try { observer.stopWatching(); } catch (Exception e) {}
        	try { Intent intent = new Intent(); intent.putExtra("refreshall", true); viewScreenshotTaken.this.setResult(android.app.Activity.RESULT_OK, intent); } catch (Exception e) {}
            try { viewScreenshotTaken.this.finish(); } catch (Exception e) {}
            
        } else {
        	try { observer.stopWatching(); } catch (Exception e) {}
        	try { viewScreenshotTaken.this.setResult(android.app.Activity.RESULT_OK); } catch (Exception e) {}
            try { viewScreenshotTaken.this.finish(); } catch (Exception e) {}
        }
	}
	
	private boolean consumeBackPress() {
		try { if (!backPressHandled) { backPressHandled = true; } } catch (Exception e) {} catch (Error e) {}
		return false;
	}
	
    
    @Override
    public void onPause() {
    	try { if (startMessage != null) { } } catch (Exception e) {}
    	super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        try { if (startMessage != null) { } } catch (Exception e) {}
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	try { if (startMessage != null) { } } catch (Exception e) {}
    	// an Error stops the remaining cleanup steps
    	try {
    		// Each release step has its own catch so one failure does not skip the rest.
    		try { dialogs.releaseResources(); } catch (Exception e) {}
    		try { dialogs = null; } catch (Exception e) {}
    		try { prefs = null; } catch (Exception e) {}
    		try { startMessage.clearContext(); } catch (Exception e) {}
    		try { startMessage = null; } catch (Exception e) {}
    	} catch (Error e) {}
    	
        // Clean up
        try { handler.removeCallbacks(pendingUpdate); } catch (Exception e) {}
        // The file observer and its pending reload end with the page.
        try { if (observer != null) { observer.stopWatching(); } } catch (Exception e) {}
        // Cancels a reload still scheduled by the observer so reloadImage does not run after the
        // activity is gone.
        try { if (refreshTimer != null) { refreshTimer.cancel(); } } catch (Exception e) {}
        
        // Clean up media scanner
        try {
            if (mediaScanner != null) {
                mediaScanner.disconnect();
                mediaScanner = null;
            }
        } catch (Exception e) {}
	}
    
	
	/**
	 * Deletes synchronously on the calling thread; for "/x/a.png" it removes "/x/a.png" and
	 * "/x/a.png.bak". Either file may be missing, in which case it is skipped.
	 */
	public final void deleteFiles() {
		String f = imagePath;
		String bak = f + ".bak";
		File imageFile = new File(f);
		File backupFile = new File(bak);
		if (imageFile.exists()) { try { imageFile.delete(); } catch (Exception e) {} }
		if (backupFile.exists()) { try { backupFile.delete(); } catch (Exception e) {} }
	}
    
    
/**
 * Backs the "Add information" menu entry. Apply starts applyEdit("addtext"), whose worker draws
 * the chosen details and custom text that the dialog leaves in `dialogs`. Cancel changes nothing.
 * Each show*Dialog method below follows this pattern, and its key must match a branch in
 * applyEdit.
 */
public final void showAddTextDialog() {
		
		AlertDialog.Builder builder = dialogs.createAddTextDialog(viewScreenshotTaken.this, prefs);
							    		
		builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	applyEdit("addtext");
	        }
	    });
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Cancel clicked
	        }
	    });

		try { builder.show(); } catch (Exception e) {}
	}
	
	/**
	 * Apply leads applyEdit to read overlayLocation, the file path in overlayFileEdit and the
	 * transparency seek bar's progress from `dialogs`.
	 */
	public final void showOverlayImageDialog() {
		
		AlertDialog.Builder builder = dialogs.createOverlayImageDialog(viewScreenshotTaken.this, prefs);
							    		
		builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	applyEdit("overlayimage");
	        }
	    });
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Cancel clicked
	        }
	    });

		try { builder.show(); } catch (Exception e) {}
	}
	
	/**
	 * Apply leads applyEdit to pass dialogs.switchColors to swapColorChannels.
	 */
	public final void showSwitchColorsDialog() {
		
		AlertDialog.Builder builder = dialogs.createSwitchColorsDialog(viewScreenshotTaken.this, prefs);
							    		
		builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	applyEdit("switchcolors");
	        }
	    });
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Cancel clicked
	        }
	    });

		try { builder.show(); } catch (Exception e) {}
	}
	
	/**
	 * Apply leads applyEdit to pass all nine effect flags from `dialogs` to applyColorEffects in
	 * one call.
	 */
	public final void showEffectsDialog() {
		
		AlertDialog.Builder builder = dialogs.createEffectsDialog(viewScreenshotTaken.this, prefs);
							    		
		builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	applyEdit("effects");
	        }
	    });
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Cancel clicked
	        }
	    });

		try { builder.show(); } catch (Exception e) {}
	}
	
	/**
	 * Apply leads applyEdit to use mirrorHorizontal and mirrorVertical with a rotation of 0.
	 */
	public final void showMirrorDialog() {
		
		AlertDialog.Builder builder = dialogs.createMirrorDialog(viewScreenshotTaken.this, prefs);
							    		
		builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	applyEdit("mirror");
	        }
	    });
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Cancel clicked
	        }
	    });

		try { builder.show(); } catch (Exception e) {}
	}
	
	/**
	 * Apply leads applyEdit to use dialogs.rotation with all mirror flags off.
	 */
	public final void showRotateDialog() {
		
		AlertDialog.Builder builder = dialogs.createRotateDialog(viewScreenshotTaken.this, prefs);
		
		builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	applyEdit("rotate");
	        }
	    });
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Cancel clicked
	        }
	    });

		try { builder.show(); } catch (Exception e) {}
	}
    
	
	/**
	 * errorMessage is written by a worker thread and read by the UI runnable it posts, so the
	 * alert shows the message of the failure that just occurred.
	 */
	String statusText = ""; String errorMessage = ""; 
	/**
	 * Request code given to startActivityForResult when the crop screen is opened.
	 */
	final int cropRequestCode = 5680;
	String lastMessage = "";
	/**
	 * Holds the most recently started job; starting another job replaces the reference.
	 */
	Thread worker;
	/**
	 * Workers read the paths through this field rather than a local copy, so they see whatever
	 * list the latest job stored.
	 */
	ArrayList<String> targetPaths;
	
	/**
	 * For each path that has a ".bak", the current file is deleted, the backup is copied over it
	 * and the old modification time is restored. The backup itself stays, so a revert can be
	 * repeated.
	 */
	public final void revertScreenshots(ArrayList<String> paths) {
		this.targetPaths = paths;
		// Set before the worker starts, so a cancel that lands before the thread runs is kept.
		working = true;
		
		// Show progress dialog
		progress.show(getString(R.string.reverting) + "...", true, new DialogInterface.OnCancelListener() {
			// Cancelling only clears the flag; the loop checks it after each file, so the file
			// being copied is finished first.
			public void onCancel(DialogInterface dialog) { working = false; }
		});
		
		// pause the watching
		try { if (observer!=null) { observer.stopWatching(); } } catch (Exception e) {}
		
		worker = new Thread(new Runnable() {
			public void run() {
				errorMessage = "";
				
				try {
					for (String file : targetPaths) {
						
						String f = file;
						String bak = f + ".bak";
						File imageFile = new File(f);
						// Read before the delete, because afterwards the file is gone. For a
						// missing file this is 0.
						long lastModified = imageFile.lastModified();
						File backupFile = new File(bak);
						
						//check if bak file exists
						if (backupFile.exists()) {
							
							//delete original
							try { imageFile.delete(); } catch (Exception e) {}
							
							//copy bak to original
							ScreenshotUtils.copyFile(bak, f);
							
							//fix timestamps
							imageFile = new File(f);
							// The copy gets a fresh modification time, so the time read before the
							// delete is written back.
							try { imageFile.setLastModified(lastModified); } catch (Exception e) {}
							
						}
						
						// Checked after each file: with three paths and a cancel during the first,
						// the first is reverted and the other two are left alone.
						if (!working) { break; }
					}

					// Completed without cancel: resume watching, close the progress, reload the
					// preview and report done. The return skips the restart at the end meant for
					// the cancel path.
					if (working) {
						
						runOnUiThread(new Runnable(){ public void run() {
							startWatching();
							
							try { progress.dismiss(); } catch (Exception e) {}
							
							// reload image
				        	runOnUiThread(new Runnable() { public void run() {
				        		try { reloadImage(); } catch (Exception e) {}
				    	    }});
				        	
							AppUtils.showAlert(viewScreenshotTaken.this, getString(R.string.information), getString(R.string.done) + "!");
						}});
						return;
					}
					
				} catch (Exception e) {
					// getMessage() may be null, in which case string concatenation shows "null" in
					// the alert.
					errorMessage = e.getMessage();
					// Hide progress dialog on screen
					runOnUiThread(new Runnable(){ public void run() {
						try { progress.dismiss(); } catch (Exception e) {}
						AppUtils.showAlert(viewScreenshotTaken.this, getString(R.string.information), getString(R.string.error) + ":\n\n" + errorMessage);
					}});
					return;
				}

				
				// Reached only after a cancel: watching resumes, with no completion alert.
				try { runOnUiThread(new Runnable(){ public void run() {
					startWatching();
				} }); } catch (Exception e) {}
				
			}
		});
		worker.start();
	}
	
	/**
	 * Removes each image and its backup on a worker thread. On completion it reports done, rescans
	 * the paths, returns "refreshall" and closes the page. After a cancel, files already deleted
	 * stay deleted and the page stays open.
	 */
	public final void deleteScreenshots(ArrayList<String> paths) {
		this.targetPaths = paths;
		working = true;
		
		// Show progress dialog
		progress.show(getString(R.string.deleting) + "...", true, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) { working = false; }
		});
		
		worker = new Thread(new Runnable() {
			public void run() {
				errorMessage = "";
				
				try {
					for (String file : targetPaths) {
						
						// Delete screenshot
						String f = file;
						String bak = f + ".bak";
						File imageFile = new File(f);
						File backupFile = new File(bak);

						// A delete that throws is ignored; the loop continues to the backup and
						// the next path.
						if (imageFile.exists()) { try { imageFile.delete(); } catch (Exception e) {} }
						if (backupFile.exists()) { try { backupFile.delete(); } catch (Exception e) {} }
						
						if (!working) { break; }
					}

					if (working) {
						// Hide progress dialog on screen
						runOnUiThread(new Runnable(){ public void run() {
							try { progress.dismiss(); } catch (Exception e) {}
							AppUtils.showAlert(viewScreenshotTaken.this, getString(R.string.information), getString(R.string.done) + "!");
							
							//notify device to update it's list of images
							try { scanMedia(targetPaths); } catch (Exception e) {}
							
							// Watching stops before finish so no scheduled reload runs on the
							// closing page.
							try { observer.stopWatching(); } catch (Exception e) {}
							try { Intent intent = new Intent(); intent.putExtra("refreshall", true); viewScreenshotTaken.this.setResult(android.app.Activity.RESULT_OK, intent); } catch (Exception e) {}
				            try { viewScreenshotTaken.this.finish(); } catch (Exception e) {}
						}});
					}
					
				} catch (Exception e) {
					errorMessage = e.getMessage();
					// Hide progress dialog on screen
					runOnUiThread(new Runnable(){ public void run() {
						try { progress.dismiss(); } catch (Exception e) {}
						AppUtils.showAlert(viewScreenshotTaken.this, getString(R.string.information), getString(R.string.error) + ":\n\n" + errorMessage);
					}});
				}
			}
		});
		worker.start();
	}
	
	/**
	 * Replaces any running scanner with a new one for the given paths; the scan type comes from
	 * "sett_mediascanner_type_edited", default "auto", and any failure is ignored.
	 */
	public final void scanMedia(ArrayList<String> files) {
		try { if (mediaScanner != null) { mediaScanner.disconnect(); mediaScanner = null; } } catch (Exception e) {}
    	try {
    		mediaScanner = new MediaScanHelper(this, prefs.getString("sett_mediascanner_type_edited", "auto"));
    		mediaScanner.setPaths(files);
    		mediaScanner.scan();
    	} catch (Exception e) {}
    }
	
	
	/**
	 * Read by the worker thread started in applyEdit to choose the transform.
	 */
	String pendingOperation = ""; // "rotate|mirror|addtext|switchcolors|effects", "overlayimage"
	/**
	 * Labels are rebuilt on each Edit click; index order must match the modetype branches in
	 * EditClickListener.
	 */
	String[] editItems = {"Draw", "Crop", "Add text", "Add information", "Rotate", "Mirror", "Effects", "Switch colors", "Overlay image", "Pick your own editor"};
	
	/**
	 * Decodes the image on a worker thread, applies the one transform chosen by the key with
	 * settings from `dialogs`, and writes the result back to imagePath. The closing write fires
	 * the observer, which schedules a further reload one second later.
	 */
	public final void applyEdit(String operation) {
		pendingOperation = operation;
		working = true;
		
		// An unknown key keeps the "Loading..." message, and the worker then rewrites the file
		// unchanged.
		String mssg = getString(R.string.loading) + "...";
		if (pendingOperation.equals("rotate")) { mssg = getString(R.string.rotate) + "..."; }
		else if (pendingOperation.equals("mirror")) { mssg = getString(R.string.mirror) + "..."; }
		else if (pendingOperation.equals("switchcolors")) { mssg = getString(R.string.switch_colors) + "..."; }
		else if (pendingOperation.equals("addtext")) { mssg = getString(R.string.add_text) + "..."; }
		else if (pendingOperation.equals("overlayimage")) { mssg = getString(R.string.overlay_image) + "..."; }
		else if (pendingOperation.equals("effects")) { mssg = getString(R.string.effects) + "..."; }
        progress.show(mssg, true, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) { working = false; }
		});
    	
		worker = new Thread(new Runnable() {
			public void run() {
				errorMessage = "";
				
				try {
					Bitmap myBitmap = AppUtils.loadBitmap(imagePath, true);
					
					// A cancel that lands while the bitmap is decoding skips the transform.
					if (working) {
		        		if (pendingOperation.equals("rotate")) {
		        			
		        			// The mirror array is passed as all zeros for both rotate and mirror;
		        			// only the rotation or mirror flags differ between the two calls.
		        			int[] mirrorFlip = new int[]{0, 0, 0, 0};
		        			myBitmap = ScreenshotProcessor.transformBitmap(myBitmap, dialogs.rotation, false, false, false, mirrorFlip);
		        			
		        		} else if (pendingOperation.equals("mirror")) {
		        			
		        			int[] mirrorFlip = new int[]{0, 0, 0, 0};
		        			myBitmap = ScreenshotProcessor.transformBitmap(myBitmap, 0, dialogs.mirrorHorizontal, dialogs.mirrorVertical, false, mirrorFlip);
		        			
		        		} else if (pendingOperation.equals("switchcolors")) {
		        			
		        			myBitmap = ScreenshotProcessor.swapColorChannels(myBitmap, dialogs.switchColors);
		        			
		        		} else if (pendingOperation.equals("addtext")) {
		        			
		        			myBitmap = ScreenshotProcessor.drawInfoText(
		        					viewScreenshotTaken.this,
		        					prefs,
		        					myBitmap,
		        					dialogs.location,
		        					dialogs.showAndroidVersion,
		        					dialogs.showWifiIp,
		        					dialogs.showDateTime,
		        					dialogs.showDeviceInfo,
		        					dialogs.customTextEdit.getText().toString().trim()
			        			);
		        			
		        		} else if (pendingOperation.equals("overlayimage")) {
		        			
		        			myBitmap = ScreenshotProcessor.applyImageOverlay(
		        					myBitmap,
		        					dialogs.overlayLocation, dialogs.overlayFileEdit.getText().toString(), dialogs.transparencySeekBar.getProgress()
			        			);
		        			
		        		} else if (pendingOperation.equals("effects")) {
		        			
		        			myBitmap = ScreenshotProcessor.applyColorEffects(myBitmap, 
		        					dialogs.effectGrayscale,
		        					dialogs.effectSepia,
		        					dialogs.effectBlackAndWhite,
		        					dialogs.effectAlien,
		        					dialogs.effectGrayTint,
		        					dialogs.effectInfrared,
		        					dialogs.effectInvert,
		        					dialogs.effectPosterize,
		        					dialogs.effectSolarize);
		        			
		        		}
					}

					
					// Checked again so a cancel during a long transform skips overwriting the
					// file.
					if (working) {
						//convert bitmap to file
						try {
							FileOutputStream out;
							// false opens the file for overwrite, not append, so the old contents
							// are replaced in place.
							out = new FileOutputStream(imagePath, false);
							try {
								// Format follows the extension, case-insensitively: "a.JPG" and
								// "a.jpeg" are written as JPEG, "a.png" or any other extension as
								// PNG, always at quality 100.
								if (!imagePath.toLowerCase().endsWith(".jpg") && !imagePath.toLowerCase().endsWith(".jpeg")) {
									myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								} else {
									myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
								}
							} catch(Exception e) {
								// If compressing throws, PNG is tried into the same stream, after
								// whatever bytes the failed attempt wrote.
								myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							}
							out.flush();
							// Closing the written file produces the CLOSE_WRITE event the observer
							// waits for.
							out.close();
						} catch (Exception e) {}
						//recycle stuff
						try { myBitmap.recycle(); } catch (Exception e) {}
					}
					
					
					// Runs after completion and after a cancel alike, so the progress dialog is
					// always dismissed and the preview re-read from disk.
					runOnUiThread(new Runnable(){ public void run() {
						
						try { progress.dismiss(); } catch (Exception e) {}

						runOnUiThread(new Runnable() { public void run() {
							try { reloadImage(); } catch (Exception e) {}
					    }});
						
					}});
					
				} catch (Exception e) {
					errorMessage = e.getMessage();
					// Hide progress dialog on screen
					runOnUiThread(new Runnable(){ public void run() {
						try { progress.dismiss(); } catch (Exception e) {}
						AppUtils.showAlert(viewScreenshotTaken.this, getString(R.string.information), getString(R.string.error) + ":\n\n" + errorMessage);
					}});
				}
			}
		});
		worker.start();
	}
	
	
	/**
	 * Stops any earlier observer first so only one watches. Each finished write cancels the
	 * pending reload timer and starts a new one-second timer, so a burst of writes gives one
	 * reload: writes at 0 ms and 400 ms lead to a single reload near 1400 ms.
	 */
	private void startWatching() {
		try { if (observer!=null) { observer.stopWatching(); } } catch (Exception e) {}
		//start file observer
		try {
			// The observer is kept in a field; a FileObserver that is garbage collected stops
			// sending events.
			observer = new FileObserver(imagePath, FileObserver.CLOSE_WRITE) {
			    public void onEvent(int event, String name) {
			        // The mask already limits events to CLOSE_WRITE; the check ignores anything
			        // else that might arrive.
			        if (event==FileObserver.CLOSE_WRITE) {
			        	
			        	try {
			        		if (refreshTimer!=null) {
			        			refreshTimer.cancel();
			        			refreshTimer = null;
			        		}
			        	} catch(Exception e) {}
				        
			        	// Schedule 1 seconds later.
				        try {
				        	// Each event creates a new Timer with its own thread; cancelling the
				        	// previous one ends its thread.
				        	refreshTimer = new Timer();
				        	refreshTimer.schedule(new TimerTask() {
				        	    @Override
				        	    public void run() {
				        	    	try {
				        	    		// Timer tasks run on the timer's thread, so the view
				        	    		// update is posted to the UI thread.
				        	    		runOnUiThread(new Runnable() { public void run() {
				        	    			reloadImage();
				        	    	    }});
				        	    	} catch(Exception e) {}
				        	    }
				        	}, 1000);
				        } catch(Exception e) {}
				        
			        }
			    }
			};
			observer.startWatching();
		} catch (Exception e) {}
	}
	
	/**
	 * Pending debounced reload; replaced or cancelled on each write and cancelled in onDestroy.
	 */
	Timer refreshTimer = null;
	
	FileObserver observer;
	/**
	 * Called from the observer's timer and after edits and reverts. It re-decodes the file into
	 * the view, rescans it, and closes the page with a "refreshall" result once the file no longer
	 * exists, for example after another app deleted it.
	 */
	public final void reloadImage() {
		
		// Clearing first drops the view's reference to the old bitmap before the new one is
		// decoded.
		try { imageView.setImageBitmap(null); } catch (Exception e) {}
		try { imageView.setImageBitmap(AppUtils.loadBitmap(imagePath, true)); } catch (Exception e) {}
		
		// The new image may have other dimensions, so the view is redrawn and laid out again.
		try { imageView.invalidate(); } catch (Exception e) {}
		try { imageView.forceLayout(); } catch (Exception e) {}
		try { imageView.requestLayout(); } catch (Exception e) {}
		
		
		try {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(imagePath);
			// Rescanning after each reload keeps the media index in step with edits written to the
			// file.
			scanMedia(paths);
		} catch (Exception e) {}
		
		
		if (!(new File(imagePath).exists())) {
			// it's gone, close page and force dashboard reload
			try { Intent intent = new Intent(); intent.putExtra("refreshall", true); setResult(android.app.Activity.RESULT_OK, intent); } catch (Exception e) {}
	        try { finish(); } catch (Exception e) {}
		}

    }

	
	
	// -------------------------- Share
	
	final class ShareClickListener implements View.OnClickListener {

		/**
		 * Index 0 asks for a file name and shares a renamed copy; indexes 1, 3 and 6 pass the path
		 * to uploadToService with a service key; 2 posts the file; 4 and 5 pass the file's bytes.
		 */
		public void onClick(View arg0) {
    		
    		shareItems = new String[7];
    		shareItems[0] = getString(R.string.share);
    		shareItems[1] = "Imgur";
    		shareItems[2] = "POST";
    		shareItems[3] = "ImageShack";
    		shareItems[4] = "TwitPic";
    		shareItems[5] = "Tumblr";
    		shareItems[6] = "Uploads.im";
    		
			AlertDialog.Builder builder1 = new AlertDialog.Builder(viewScreenshotTaken.this);
			builder1.setTitle(getString(R.string.share))
	        .setItems(shareItems, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int modetype) {

	            	try { shareDialog.dismiss(); } catch (Exception e) {}
	            	
	            	if (modetype==0) {
	        			
			    		AlertDialog.Builder builder = dialogs.createTextDialog(viewScreenshotTaken.this, getString(R.string.filename), new File(imagePath).getName())
							    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            			        public void onClick(DialogInterface dialog, int which) {
							        	// The chosen name gets the extension from
							        	// "sett_imageformat": empty input with the default gives
							        	// "screenshotultimate.png", "shot" with "jpg" gives
							        	// "shot.jpg", and "shot.png" with the default stays as it
							        	// is.
							        	try { fileNameDialog.dismiss(); } catch (Exception e) {}
							        	String val = dialogs.textEdit.getText().toString().trim();
							        	if (val.equals("")) { val = "screenshotultimate"; }
							        	if (prefs.getString("sett_imageformat", "png").equals("jpg")) {
							        		if (!val.endsWith(".jpg")) { val = val + ".jpg"; }
							        	} else {
							        		if (!val.endsWith(".png")) { val = val + ".png"; }
							        	}
							        	
							        	// base dir
							        	String dirpath = ScreenshotUtils.getTempDir(viewScreenshotTaken.this, prefs);
							        	
							        	// delete everything still in it
							        	try { FileUtils.deleteRecursively(new File(dirpath)); } catch(Exception e) {}
							        	
							        	// copy file
							        	ScreenshotUtils.copyFile(imagePath, dirpath + val);
							        	
							        	List<String> files = new ArrayList<String>();
							        	files.add(dirpath + val);
							        	
							        	// share the file
									    uploader.shareFiles(progress, files);
									    
							        }
							    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {
							        	// Cancel clicked
							        	try { if (fileNameDialog!=null) { fileNameDialog.dismiss(); } } catch (Exception e) {}
							        }
							    }).setCancelable(false);
	            			
						// The dialog is kept in a field so its own buttons can dismiss it; it is
						// not cancelable, so the user must press OK or Cancel.
						try { fileNameDialog = builder.show(); } catch (Exception e) {}
	    		        
	                } else if (modetype==1) {

	                	List<String> files = new ArrayList<String>();
	                	files.add(imagePath);
	                	uploader.uploadToService(progress, "imgur", files);

	                } else if (modetype==2) {

	                	List<String> files = new ArrayList<String>();
	                	files.add(imagePath);
	                	uploader.postToServer(files);

	                } else if (modetype==3) {

	                	List<String> files = new ArrayList<String>();
	                	files.add(imagePath);
	                	uploader.uploadToService(progress, "imageshack", files);

	                } else if (modetype==4) {
	                	
	                	// The whole file is read into memory on the UI thread before these two
	                	// uploads start.
	                	uploader.uploadToTwitPic(FileUtils.readFileBytes(imagePath));
	                	
	                } else if (modetype==5) {
	                	
	                	uploader.uploadToTumblr(FileUtils.readFileBytes(imagePath));
	                	
	                } else if (modetype==6) {
	                	
	                	List<String> files = new ArrayList<String>();
	                	files.add(imagePath);
	                	uploader.uploadToService(progress, "uploadsim", files);
	                	
	                }
	            	
	            }
	        });
			shareDialog = builder1.create();
	        
	        try { shareDialog.show(); } catch (Exception e) {}
			
		}
	}
	
	final class EditClickListener implements View.OnClickListener {

		/**
		 * Indexes 0 to 2 and 9 hand the file to other screens, 3 to 8 open the in-page dialogs
		 * that end in applyEdit. Index 2 ("Add text") opens a separate text screen, while 3 ("Add
		 * information") uses the in-page dialog with key "addtext".
		 */
		public void onClick(View arg0) {
			
			editItems = new String[10];
			
			editItems[0] = getString(R.string.draw);
			editItems[1] = getString(R.string.crop);
			editItems[2] = getString(R.string.add_text);
			editItems[3] = getString(R.string.add_information);
			editItems[4] = getString(R.string.rotate);
			editItems[5] = getString(R.string.mirror);
			editItems[6] = getString(R.string.effects);
			editItems[7] = getString(R.string.switch_colors);
			editItems[8] = getString(R.string.overlay_image);
			editItems[9] = getString(R.string.pick_your_own_editor);
			
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(viewScreenshotTaken.this);
			builder1.setTitle(getString(R.string.edit))
	        .setItems(editItems, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int modetype) {
	            	
	            	try { editDialog.dismiss(); } catch (Exception e) {}
	            	
	            	if (modetype==0) {
	    	        	try {
	    	        		Intent intent = new Intent(viewScreenshotTaken.this, viewEditDraw.class);
	    	        		intent.putExtra("_img_loc", imagePath);
	    					startActivity(intent);
	    				} catch (Exception e) {}
	        		} else if (modetype==1) {
	        			

	    	        	try {
	        				Intent intent = new Intent(viewScreenshotTaken.this, CropImage.class);
	                        // Input and output URIs point at the same file, so the crop result
	                        // overwrites the screenshot and the observer's write event reloads the
	                        // preview.
	                        intent.setData(Uri.fromFile(new File(imagePath)));
	                        intent.putExtra("crop", "true");

	                        File croppedFileName = new File(imagePath);
	                        intent.putExtra("output", Uri.fromFile(croppedFileName));

	                        intent.putExtra("return-data", false);
	                        startActivityForResult(intent, cropRequestCode);
	        			} catch (Exception e) {}

	    	        } else if (modetype==2) {
	    	        	try {
	    	        		Intent intent = new Intent(viewScreenshotTaken.this, viewEditText.class);
	    	        		intent.putExtra("_img_loc", imagePath);
	    					startActivity(intent);
	    				} catch (Exception e) {}
	    	        } else if (modetype==3) {
	    	        	showAddTextDialog();
	    	        } else if (modetype==4) {
	    	        	showRotateDialog();
	    	        } else if (modetype==5) {
	    	        	showMirrorDialog();
	    	        } else if (modetype==6) {
	    	        	showEffectsDialog();
	    	        } else if (modetype==7) {
	    	        	showSwitchColorsDialog();
	    	        } else if (modetype==8) {
	    	        	showOverlayImageDialog();
	    	        } else if (modetype==9) {
	            		try {
	            			Intent intent = new Intent();
	            			intent.setAction(Intent.ACTION_EDIT);
	                        Uri uri = Uri.parse("file://" + imagePath);
	                        intent.setDataAndType(uri, "image/*");
	            			startActivity(intent);
	            		} catch (Exception e) {}
	        		}
	            	
	            }
	        });
			editDialog = builder1.create();
	        
	        try { editDialog.show(); } catch (Exception e) {}
			
		}
	}
	
	final class OtherClickListener implements View.OnClickListener {

		/**
		 * Information shows name, size, date, resolution and path; revert needs the ".bak" backup;
		 * delete goes through deleteScreenshots, which closes the page when it completes.
		 */
		public void onClick(View arg0) {
			
    		otherItems = new String[5];
			otherItems[0] = getString(R.string.information);
			otherItems[1] = getString(R.string.view_all_screenshots);
			otherItems[2] = getString(R.string.revert_to_original);
			otherItems[3] = getString(R.string.delete);
    		otherItems[4] = getString(R.string.close);
    		
    		
			AlertDialog.Builder builder1 = new AlertDialog.Builder(viewScreenshotTaken.this);
			builder1.setTitle(R.string.other)
	        .setItems(otherItems, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int modetype) {

	            	try { otherDialog.dismiss(); } catch (Exception e) {}
	            	
	            	if (modetype==0) {
	            		try {

	            			File file = new File(imagePath);
	            			
	            			String text = getString(R.string.filename) + ": " + file.getName() + "\n";
	            			text += getString(R.string.size) + ": " + FileUtils.formatFileSize(file.length()) + "\n";
	            			text += getString(R.string.last_modified) + ": " + AppUtils.formatTimestamp(file.lastModified()) + "\n";
	                        String pt = file.getPath();
	                        try {
	                        	// If the image size cannot be read, the resolution line is left
	                        	// out and the rest is still shown.
	                        	int[] imageSize = AppUtils.getImageSize(imagePath);
	                        	text += getString(R.string.resolution) + ": "  + imageSize[0] + "x" + imageSize[1] + "\n";
	                        } catch (Exception e) {}
	            			text += getString(R.string.path) + ": " + pt;
	            			
	            			
	            			AppUtils.showAlert(viewScreenshotTaken.this, getString(R.string.information), text);
	        			} catch (Exception e) {}
	            		
	            	} else if (modetype==1) {
	            		
	            		try {
	            			Intent intent = new Intent(viewScreenshotTaken.this, viewStart2.class);
	            			startActivity(intent);
	            		} catch (Exception e) {}
	            		
	                } else if (modetype==2) { //Revert to original
	                	
	                	// Checked before asking for confirmation, so the user is told straight
	                	// away when nothing can be reverted.
	                	if (!FileUtils.fileExists(imagePath + ".bak")) {
	                		AppUtils.showAlert(viewScreenshotTaken.this, getString(R.string.information), getString(R.string.cantrevert_nobackup)); 
		        		} else {
	                	
	                		try { new AlertDialog.Builder(viewScreenshotTaken.this).setTitle(getString(R.string.revert)).setMessage(getString(R.string.are_you_sure_you_want_to_revert))
	                			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
	                        	
			                		ArrayList<String> files = new ArrayList<String>();
			                		files.add(imagePath);
			                		revertScreenshots(files);
	    	        	        
	                		}}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
	                			
	                		}}).setCancelable(true).create().show(); } catch (Exception e) {}
		        			
		        		}
	                	
	                } else if (modetype==3) { 
	                	
	                	try { new AlertDialog.Builder(viewScreenshotTaken.this).setTitle(getString(R.string.delete)).setMessage(getString(R.string.are_you_sure_you_want_to_delete))
	                		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
                	
	                			ArrayList<String> files = new ArrayList<String>();
	                			files.add(imagePath);
	                			deleteScreenshots(files);
                        	
	                		}}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
                			
	                		}}).setCancelable(true).create().show(); } catch (Exception e) {}
	                	
	                } else if (modetype==4) {
	                	
	                	// Closing here sets no result, unlike the back-press and delete paths.
	                	try { finish(); } catch (Exception e) {}
	                	
	                }
	            	
	            }
	        });
			otherDialog = builder1.create();
	        
	        try { otherDialog.show(); } catch (Exception e) {}
			
		}
	}
	
	final class ViewClickListener implements View.OnClickListener {
		 public void onClick(View arg0) {
			 try {
	           	Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            Uri uri = Uri.parse("file://" + imagePath);
	            intent.setDataAndType(uri, "image/*");
	            startActivity(intent);

	       	} catch(Exception ex) {
	       		
	       	} 
		}
	}
	
	
}
