/*
 * Lets the user place a line of text over an image file, stamp it onto a transparent overlay, and
 * write the composite back over the same file. onCreate reads the path from the intent, checks it,
 * builds TextEditView, which loads the base bitmap and allocates an overlay of the same size, and
 * restores the text paint from preferences. Touches either move the live text or, in move mode,
 * pan and pinch-zoom the image; the options menu changes colour, size, text and blur, stamps text,
 * clears the overlay, saves or closes. Position, scale and text live in activity fields shared by
 * the view and the menu handlers. Saving runs on a background thread and finishes the activity,
 * while closing or going back without saving stores only the paint settings.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

public class viewEditText extends Activity {
	/**
	 * Draws into overlayBitmap; stamped texts accumulate here until a reset clears them, and the
	 * overlay is composited over baseBitmap on save.
	 */
	public Canvas overlayCanvas;
	com.seldetra.screenshotultimatepro.colorpicker.ColorPickerDialog colorPicker;
	View canvasView;
	private Paint textPaint;
    private MaskFilter blurFilter;
    FastEditDialogs dialogs = new FastEditDialogs();
    ViewFactory viewFactory = new ViewFactory();
    /**
     * Both bitmaps are created in the TextEditView constructor with equal dimensions, so the same
     * offset places either one.
     */
    Bitmap baseBitmap;
    Bitmap overlayBitmap;
	Prefs settings;
	ProgressHelper progressHelper;
	String imagePath="";
	Thread saveThread;
	/**
	 * False only when the image check in onCreate fails; the menu and back handlers then do
	 * nothing or just cancel.
	 */
	boolean loaded=true;
	/**
	 * When true, touches pan the image and feed the pinch detector; when false, touches drag the
	 * live text.
	 */
	boolean moveMode=false;
	boolean flagSix=false;
	boolean flagSeven=false;
	/**
	 * Mirrors whether textPaint carries blurFilter; it picks the blur menu label and is persisted
	 * with the other paint settings.
	 */
	boolean blurEnabled=false;
	/**
	 * Written by the save thread and read in the UI runnable that sets the activity result.
	 */
	boolean saved=false;
	/**
	 * Left edge and baseline of the live text in the view's scaled canvas space, not in bitmap
	 * pixels.
	 */
	int textOffsetX = 50;
	int textOffsetY = 50;
	/**
	 * Cached text bounds used to keep the text centred under the finger and to recentre it after a
	 * paint change.
	 */
	int textWidth = 10;
	int textHeight = 10;
	/**
	 * Centre of the image in scaled canvas space; onSizeChanged replaces these defaults with the
	 * view centre.
	 */
	int centerX = 100;
	int centerY = 100;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings=new Prefs(this);
		try {
	    	// "always" forces a title, "never" hides it, and any other value picks by platform: no
	    	// title below SDK 11, a title on SDK 11 to 13, and from SDK 14 no title only when the
	    	// device has a hardware menu key.
	    	String actionbar=settings.getString("sett_layout_actionbaredit1", "auto");
	        if (actionbar.equals("always")) {
	        	try {setTitle(R.string.add_text);} catch (Exception e) {}
	        } else if (actionbar.equals("never")) {
	        	// Window features must be requested before setContentView, which is why the title
	        	// choice comes first.
	        	try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch (Exception e) {}
	        } else {
	        	if(Build.VERSION.SDK_INT > 10) {
	        		if (Build.VERSION.SDK_INT >= 14) {
	        			if(ViewConfiguration.get(this).hasPermanentMenuKey()) {
		        			try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch (Exception e) {}
		        		} else { 
		        			try {setTitle(R.string.add_text);} catch (Exception e) {}
		        		} 
	        		} else { 
	        			try {setTitle(R.string.add_text);} catch (Exception e) {}
	        		}
	        	} else {
	        		try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch (Exception e) {}
	        	} 
	        } 
		} catch (Exception e) {
			try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch (Exception e1) {}
		}
		// The theme is applied after the window flags and before any content view; -1 means no
		// theme was stored.
		try {getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);} catch(Exception e) {}
		if (settings.getInt("sett_theme",-1)!=-1) {try {setTheme(settings.getInt("sett_theme",-1));} catch (Exception e) {} catch(Error e) {}}
		progressHelper = new ProgressHelper(this);
		// If the extra is missing, imagePath stays empty, the file check fails, and the error
		// layout is shown instead of the editor; so it is for a file that cannot be decoded.
		try {imagePath = getIntent().getExtras().getString("_img_loc");} catch (Exception e) {}
		try {
			File chkfile=new File(imagePath);
			// The editor opens only when the file exists and the image size helper reports a
			// positive first dimension; an exception during the check falls through to the editor.
			if (!chkfile.exists() || AppUtils.getImageSize(imagePath)[0] <= 0) {
				LinearLayout errorLayout = viewFactory.createWeightedLayout(this);
				errorLayout.setGravity(Gravity.CENTER);
				TextView errorText = viewFactory.createTextView(this, getString(R.string.error_loading_please_try_again)+" "+getString(R.string.file_location)+": \""+imagePath+"\"");
				errorText.setGravity(Gravity.CENTER);
				errorLayout.addView(errorText);
				setContentView(errorLayout);
				// Returning here skips paint setup, so menu handlers must not touch textPaint
				// while loaded is false.
				loaded=false;
				return;
			}
		} catch (Exception e) {}
		loaded=true;
		// The constructor also loads the bitmaps and resets text to the localized default string.
		try {canvasView = new TextEditView(this);} catch (Exception e) {}
		setContentView(canvasView);
		textPaint = new Paint();
		try {
			textPaint.setAntiAlias(true);
			textPaint.setDither(true);
			try {textPaint.setColor(settings.getInt("fastedit_drawtext_sett_color", Color.RED));} catch (Exception e) {}
			textPaint.setStyle(Paint.Style.FILL);  
			textPaint.setTypeface(Typeface.SANS_SERIF);
			Button button=new Button(this);
			// The default size comes from a fresh Button's text size, the platform's default
			// button text size in pixels.
			textPaint.setTextSize(settings.getInt("fastedit_drawtext_sett_size", (int)button.getTextSize()));
		} catch (Exception e) {}
		try {blurFilter=new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.NORMAL);} catch (Exception e) {}
		// The localized default set by the view constructor is used only when no text was stored.
		try {text=settings.getString("fastedit_drawtext_sett_text", text);} catch (Exception e) {}
		try {
			if (settings.getBoolean("fastedit_drawtext_sett_isblur", false)==true) {
				blurEnabled=true;
				textPaint.setMaskFilter(blurFilter);
        	    // The stored size already holds the one that the blur toggle added.
        	    canvasView.invalidate();
			}
		} catch (Exception e) {}
		//init values
		try {
            	// Measuring here means the first touch already centres the text correctly under
            	// the finger.
            	Rect bounds = new Rect();
            	textPaint.getTextBounds(text, 0, text.length(), bounds);
                textWidth = bounds.width();
                textHeight = bounds.height();
         	} catch (Exception e) {}
		runOnUiThread(new Runnable() { @Override public void run() {
            try {
            	// The hint shows until the user confirms it with the dont-show-again box ticked.
            	boolean hintHidden=settings.getBoolean("mssg_edittextsfd43t", false);
            	if (!hintHidden) {
            		String menuHint="";
            		// From SDK 11 an extra paragraph about the menu button is appended.
            		try {if (Build.VERSION.SDK_INT >= 11) {menuHint="\n\n"+AppUtils.replacePlaceholders(viewEditText.this,getString(R.string.edit_menubutton_txt));}} catch (Exception e) {}
        			
            		AlertDialog.Builder builder = dialogs.createMessageDialog(viewEditText.this, getString(R.string.information), getString(R.string.edit_use_menu)+menuHint);
    		  	     
    				builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
    				    public void onClick(DialogInterface dialog, int which) {
    				    	// The checkbox state is stored either way, so confirming with it
    				    	// unticked keeps the hint for the next launch.
    				    	boolean dontShowAgain=dialogs.dontShowAgainBox.isChecked();
    				    	settings.setBoolean("mssg_edittextsfd43t", dontShowAgain);
    				    	}
    				    });
    				builder.show();
    				}
            } catch (Exception e) {}
        } });
	}
	/**
	 * Draws the image, overlay and live text in one scaled canvas and turns touches into text
	 * placement or panning and zooming.
	 */
	public final class TextEditView extends View {
    	ScaleGestureDetector scaleDetector;		 	  
    	private Paint paint;
    	private float lastX;
        private float lastY;
    	/**
    	 * Zoom factor applied to the whole canvas, clamped to the range 0.5 to 5.
    	 */
    	private float scale = 1f;
    	private float minScale = 0.5f;
        private float maxScale = 5.f;
        @SuppressLint("NewApi")
		public TextEditView(Context context) {
    		super(context);
    		try {
    			text = context.getString(R.string.text);
    			paint = new Paint(Paint.DITHER_FLAG);
    			if(Build.VERSION.SDK_INT >= 8) {
    				// The pinch detector exists only from SDK 8; onTouchEvent checks the same
    				// level before using it.
    				scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    			}
    			baseBitmap = AppUtils.loadBitmap(imagePath, true);
    			// ARGB_8888 gives the overlay an alpha channel, so unstamped areas stay
    			// transparent over the base image.
    			overlayBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    			overlayCanvas = new Canvas(overlayBitmap);
    		} catch (Exception e) {}
    	}
    	@SuppressLint("NewApi")
	    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    	    @Override
    		public boolean onScale(ScaleGestureDetector detector) {
    	    	try {
    	    		if (Build.VERSION.SDK_INT >= 8) {
    	    			// Scale factors multiply, so two pinches of 2 and 3 from 1 give 6, which
    	    			// the clamp cuts to 5.
    	    			scale *= detector.getScaleFactor();
    		            scale = Math.max(minScale, Math.min(scale, maxScale));
    		            invalidate();
    	    		}
    	    	} catch (Exception e) {}
    	        return true;
    	    }
    	}
    	@Override
    	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    		super.onSizeChanged(w, h, oldw, oldh);
    		// For a 1080 by 1920 view the image centre becomes 540, 960.
    		centerX = w/2;
    	    centerY = h/2;
      	}
    	@Override
    	protected void onDraw(Canvas canvas) {
    		try {
    			canvas.drawColor(0xffAAAAAA);
    			// Scaling before drawing means both bitmaps and the text share one coordinate
    			// space, the one touch points are divided into.
    			canvas.scale(scale, scale);
    			// The image's top-left is its centre minus half its size: centre 540 with a 1000
    			// px wide bitmap puts the left edge at 40.
    			canvas.drawBitmap(baseBitmap, centerX-(baseBitmap.getWidth()/2), centerY - (baseBitmap.getHeight()/2), paint);
    			canvas.drawBitmap(overlayBitmap, centerX-(baseBitmap.getWidth()/2), centerY - (baseBitmap.getHeight()/2), paint);
        		
    			// The live text is drawn on the screen canvas only; it reaches the overlay when
    			// stamped by Add new text or by saving.
    			canvas.drawText(text, textOffsetX, textOffsetY, textPaint);
    			
    		} catch (Exception e) {}
    	}
    	@SuppressLint("NewApi")
		@Override
    	public boolean onTouchEvent(MotionEvent ev) {
    		try {
    			// Raw screen coordinates; each branch divides them by scale to reach canvas space.
    			final float x = ev.getX();
    		    final float y = ev.getY();
    		    if(Build.VERSION.SDK_INT >= 8) {
    		    	if(moveMode) {
        		    	// The pinch detector sees events only in move mode, so pinching while
        		    	// placing text does not zoom.
        		    	scaleDetector.onTouchEvent(ev);
    		    	}
    		    }
    		    
    		    switch (ev.getAction()) {
    		    case MotionEvent.ACTION_DOWN: {
    		        if(moveMode) {
    		        	try {
    		        		final float x1 = (x / scale);
    		        		final float y1 = (y / scale);
    		        		lastX = x1;
    		        		lastY = y1;
    		        	} catch (Exception e) {}
    		        } else {
    		        	try {
    		        		final float x1 = (x / scale);
    		        		final float y1 = (y / scale);
    		        		lastX = x1;
    		        		lastY = y1;
    		        		// Centres the text horizontally on the finger and sets the baseline
    		        		// half a text height below it: a touch at 300, 400 with scale 1 and
    		        		// bounds 120 by 40 gives offsets 240 and 420.
    		        		textOffsetX=((int)lastX)-(textWidth/2);
        		        	textOffsetY=((int)lastY)+(textHeight/2);
    		        	} catch (Exception e) {}
    		        }
    		        invalidate();
    		        break; 
    		    }
    		    
    		    case MotionEvent.ACTION_MOVE: {
    		    	if(moveMode) {
    		    		try {
    			        final float x1 = (x / scale);
    	        		final float y1 = (y / scale);
    		            // Deltas are taken in canvas space: at scale 2 a 100 px drag moves the
    		            // centre by 50 canvas units, which appear as 100 px on screen.
    		            final float dx = x1 - lastX;
    		            final float dy = y1 - lastY;
    		            centerX=centerX+((int) dx);
    		            centerY=centerY+((int) dy);
    		            lastX = x1;
    		            lastY = y1;
    		    		} catch (Exception e) {}
    		        } else {
    		        	try {
    		        		final float x1 = (x / scale);
    		        		final float y1 = (y / scale);
    		        		lastX = x1;
    		        		lastY = y1;
    		        		textOffsetX=((int)lastX)-(textWidth/2);
        		        	textOffsetY=((int)lastY)+(textHeight/2);
    		        	} catch (Exception e) {}
    		        }
    		        invalidate();
    		    	break; 
    		    }
    		    
    		    case MotionEvent.ACTION_UP: {
    		    	invalidate();
    		    	break; 
    		    }
    		    }
    			
      		} catch (Exception e) {}
       		// Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
       		return true;
      	}
    	
    }
	@Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	// The menu is rebuilt before each display so the blur and move labels reflect the current
    	// state.
    	menu.clear();
    	menu.add(0,1,0,R.string.color).setShortcut('1', 'a');
    	menu.add(0,2,0,R.string.size).setShortcut('2', 'b');
    	menu.add(0,3,0,R.string.edit_text).setShortcut('3', 'c');
    	menu.add(0,4,0,R.string.add_new_text).setShortcut('4', 'd');
    	if(blurEnabled) {
    		menu.add(0,5,0,getString(R.string.disable)+": "+getString(R.string.blur)).setShortcut('5', 'e');
    	} else {
    		menu.add(0,5,0,getString(R.string.enable)+": "+getString(R.string.blur)).setShortcut('5', 'e');
    	}
    	if(moveMode) {
    		menu.add(0,8,0,getString(R.string.stop)+": "+getString(R.string.move_and_zoom)).setShortcut('6', 'f');
    	} else {
    		menu.add(0,8,0,getString(R.string.start)+": "+getString(R.string.move_and_zoom)).setShortcut('6', 'f');
    	}
    	menu.add(0,9,0,R.string.reset).setShortcut('7', 'g');
    	menu.add(0,10,0,R.string.save).setShortcut('8', 'h');
    	menu.add(0,11,0,R.string.close).setShortcut('9', 'i');
    	return true;
    }   
    @Override public boolean onOptionsItemSelected(MenuItem item) {
    	// While the image failed to load, every item is consumed and ignored.
    	if(loaded) {
    		switch (item.getItemId()) {
        	case 1:
        		try {
        			colorPicker=new com.seldetra.screenshotultimatepro.colorpicker.ColorPickerDialog(this, textPaint.getColor());
        			colorPicker.initialize();
            		colorPicker.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            		    public void onClick(DialogInterface dialog, int which) { 
            		    	try {
            		    		textPaint.setColor(colorPicker.getColor());
            		    		Rect bounds = new Rect();
                				textPaint.getTextBounds(text, 0, text.length(), bounds);
                				// Recentres after the bounds change by shifting half the width
                				// difference left and half the height difference down; width 100
                				// growing to 140 moves the left edge 20 left.
                				textOffsetX -=(bounds.width()-textWidth)/2;
        		        		textOffsetY +=(bounds.height()-textHeight)/2;
        		        		textWidth=bounds.width();
        		        		textHeight=bounds.height();
                				canvasView.invalidate();
            		    	} catch (Exception e) {}
            		    	}
            		    } );
            		colorPicker.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            		    public void onClick(DialogInterface dialog, int which) { 
            		    	}
            		    } );
            		colorPicker.show();
    			} catch (Exception e) {}
    			return true;
    		case 2:
    			try {
            		// The dialog starts at the current size with a maximum of 160.
            		dialogs.createSeekBarDialog(this, getString(R.string.size), (int)textPaint.getTextSize(), 160, new SeekBar.OnSeekBarChangeListener() {
        				@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        				@Override public void onStartTrackingTouch(SeekBar seekBar) {}
        				@Override public void onStopTrackingTouch(SeekBar seekBar) {
        					try {
        						// Adding 1 keeps the size above zero: progress 0 gives size 1 and
        						// progress 160 gives 161.
        						float size=seekBar.getProgress()+1;
        						textPaint.setTextSize(size);
        						Rect bounds = new Rect();
                				textPaint.getTextBounds(text, 0, text.length(), bounds);
                				textOffsetX -=(bounds.width()-textWidth)/2;
        		        		textOffsetY +=(bounds.height()-textHeight)/2;
        		        		textWidth=bounds.width();
        		        		textHeight=bounds.height();
        		                canvasView.invalidate();
            				} catch (Exception e) {}
       					}
    	        	}).show();
    			} catch (Exception e) {}
    				return true;
    		case 3:
    			AlertDialog.Builder editTextDialog=dialogs.createTextDialog(this, getString(R.string.text), getString(R.string.text));
    			editTextDialog.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
    				   public void onClick(DialogInterface dialog, int whichButton) {
    				     try {
    				    	 // Replaces the live text without stamping it, then recentres it on
    				    	 // its old centre using the new bounds.
    				    	 text=dialogs.textEdit.getText().toString();
    				    	 Rect bounds = new Rect();
    				    	 textPaint.getTextBounds(text, 0, text.length(), bounds);
    				    	 textOffsetX -=(bounds.width()-textWidth)/2;
    		        		 textOffsetY +=(bounds.height()-textHeight)/2;
    		        		 textWidth=bounds.width();
    		        		 textHeight=bounds.height();
    				    	 canvasView.invalidate();
    				     } catch (Exception e) {}
    				    }
    				  });
    			editTextDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int which) {}
    		      });
    			try {editTextDialog.show();} catch (Exception e) {}
    			return true;
    		case 4:
    			AlertDialog.Builder newTextDialog=dialogs.createTextDialog(this, getString(R.string.text), getString(R.string.text));
    			newTextDialog.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
    				   public void onClick(DialogInterface dialog, int whichButton) {
    				     try {
    				    	 // Subtracting the image's top-left converts canvas coordinates into
    				    	 // bitmap pixels: an image left edge at 40 and textOffsetX 240 puts
    				    	 // the text at x 200 in the overlay.
    				    	 overlayCanvas.drawText(text, -(centerX-(baseBitmap.getWidth()/2))+textOffsetX, -(centerY - (baseBitmap.getHeight()/2))+textOffsetY, textPaint);
    				    	 
    				    	 // After stamping, the new text starts at 50, 50 and its bounds are
    				    	 // measured fresh instead of recentred.
    				    	 textOffsetX = 50;
    				    	 textOffsetY = 50;
    				    	 text=dialogs.textEdit.getText().toString();
    				    	 Rect bounds = new Rect();
    				    	 textPaint.getTextBounds(text, 0, text.length(), bounds);
    				    	 textWidth=bounds.width();
    		        		 textHeight=bounds.height();
    				    	 
    				    	 canvasView.invalidate();
    				     } catch (Exception e) {}
    				    }
    				  });
    			newTextDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int which) {}
    		      });
    			try {newTextDialog.show();} catch (Exception e) {}
    			return true;
    		case 5:
    			try {
    				// Compares by identity against the one blurFilter instance; the size rises by
    				// 1 when blur is added and drops by 1 when it is removed.
    				if(textPaint.getMaskFilter()!=blurFilter) {
    					blurEnabled=true;
    					textPaint.setMaskFilter(blurFilter);
            		    textPaint.setTextSize(textPaint.getTextSize()+1);
            		    canvasView.invalidate();
            		} else {
            			blurEnabled=false;
            			textPaint.setMaskFilter(null);
            			textPaint.setTextSize(textPaint.getTextSize()-1);
            			canvasView.invalidate();
            		}
    			} catch (Exception e) {}
    			return true;
    		case 6:
    			try {
    				if(flagSix) {
    					flagSix=true;
    					canvasView.invalidate();
    				} else {
    					flagSix=false;
    					canvasView.invalidate();
    				}
    			} catch (Exception e) {}
    			return true;
    		case 7:
    			try {
    				if(flagSeven) {
    					flagSeven=true;
    					canvasView.invalidate();
    				} else {
    					flagSeven=false;
    					canvasView.invalidate();
    				}
    			} catch (Exception e) {}
    			return true;	
    		case 8:
    			// No redraw is needed; the menu label changes at the next onPrepareOptionsMenu.
    			moveMode = !moveMode;
            	return true;
    		case 9:
    			try {
    			new AlertDialog.Builder(this).setTitle(R.string.reset).setMessage(R.string.are_you_sure_you_want_to_reset).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						try {
						// CLEAR mode sets every overlay pixel transparent, removing all stamped
						// texts; the live text stays because it is drawn separately.
						overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						canvasView.invalidate();
						} catch (Exception e) {}
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).setCancelable(true).create().show();
    			} catch (Exception e) {}
    			return true;
    		case 10:
    			saveImage();
            	return true;
    		case 11:
    			saveSettingsAndClose();
            	return true;
    		default:
    			return super.onOptionsItemSelected(item);
    		}
    	} else {
    		return true;
    	}
    }
    @Override public void onBackPressed() {
    	try {
    		if (loaded) {
    	    	// Yes saves the image and No keeps only the paint settings; either finishes the
    	    	// activity, while dismissing the cancelable dialog leaves the editor open.
    	    	new AlertDialog.Builder(this).setTitle(R.string.save).setMessage(R.string.do_you_want_to_continue_with_the_changes).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface arg0, int arg1) {
    					saveImage();
    				}
    			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface arg0, int arg1) {
    					saveSettingsAndClose();
    				}
    			}).setCancelable(true).create().show();
    		} else {
    			try {setResult(RESULT_CANCELED);} catch (Exception e) {}
    			try {finish();} catch (Exception e) {}
    		}
    	} catch (Exception e) {}

    }
	
    /**
     * Runs the save off the UI thread, then returns to the UI thread to dismiss the progress
     * dialog, set the result and finish.
     */
    public final void saveImage() {
	    try {progressHelper.show(getString(R.string.saving)+"...", false, null);} catch(Exception e) {}
	    saveThread = new Thread(new Runnable() { public void run() {
	    	try {
	    		settings.setInt("fastedit_drawtext_sett_size", (int)textPaint.getTextSize());
	    		settings.setInt("fastedit_drawtext_sett_color", textPaint.getColor());
	    		settings.setString("fastedit_drawtext_sett_text", text);
	    		settings.setBoolean("fastedit_drawtext_sett_isblur", blurEnabled);
	    		// The live text is stamped before compositing, so what was on screen ends up in
	    		// the saved image.
	    		overlayCanvas.drawText(text, -(centerX-(baseBitmap.getWidth()/2))+textOffsetX, -(centerY - (baseBitmap.getHeight()/2))+textOffsetY, textPaint);
	    		// A new bitmap is used so the base keeps its own config while the overlay is drawn
	    		// over it.
	    		Bitmap bmp_dest = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
		        Canvas canvas = new Canvas(bmp_dest);
		        canvas.drawBitmap(baseBitmap, 0f, 0f, null);
		        canvas.drawBitmap(overlayBitmap, 0f, 0f, null);
	    		try {
	    			// Opens without append, so the original file is replaced.
	    			FileOutputStream out = new FileOutputStream(imagePath, false);
	    			try {
		    			// The extension check ignores case, so .JPG also saves as JPEG; any other
		    			// extension saves as PNG, where the quality value has no effect.
		    			if (imagePath.toLowerCase().endsWith(".jpg") || imagePath.toLowerCase().endsWith(".jpeg"))
		        			saved = bmp_dest.compress(Bitmap.CompressFormat.JPEG, 100, out);
		        		else
		        			saved = bmp_dest.compress(Bitmap.CompressFormat.PNG, 100, out);
	    			} catch (Exception e) {saved = bmp_dest.compress(Bitmap.CompressFormat.PNG, 100, out);}
		        	out.flush();
		            out.close();
	    		} catch (Exception e) {saved = false;}
	    		// The bitmaps are recycled before the activity finishes, so the view cannot draw
	    		// them again.
	    		try {baseBitmap.recycle();} catch (Exception e) {}
	    		try {overlayBitmap.recycle();} catch (Exception e) {}
	    		try {bmp_dest.recycle();} catch (Exception e) {}
	    		
	    		// Dismissing the dialog and finishing must run on the UI thread, not on
	    		// saveThread.
	    		runOnUiThread(new Runnable() { @Override public void run() {
    				try {progressHelper.dismiss();} catch(Exception e) {}
    				try {setResult(saved ? RESULT_OK : RESULT_CANCELED);} catch (Exception e) {}
	    	        try {finish();} catch (Exception e) {}
 			    }});
	    	} catch(Exception e) {
                // On failure the activity still dismisses the progress dialog and finishes, with
                // RESULT_CANCELED.
                runOnUiThread(new Runnable() { @Override public void run() {
                	try {progressHelper.dismiss();} catch(Exception e) {}
                	try {setResult(RESULT_CANCELED);} catch (Exception e) {}
                    try {finish();} catch (Exception e) {}
	 		    }});
	    	}
       }});
	    saveThread.start();
    }
    /**
     * Persists the same four paint settings as saveImage, leaves the image file untouched and
     * finishes with RESULT_CANCELED.
     */
    public final void saveSettingsAndClose() {
    	try {
    		settings.setInt("fastedit_drawtext_sett_size", (int)textPaint.getTextSize());
    		settings.setInt("fastedit_drawtext_sett_color", textPaint.getColor());
    		settings.setString("fastedit_drawtext_sett_text", text);
    		settings.setBoolean("fastedit_drawtext_sett_isblur", blurEnabled);
    	} catch (Exception e) {}
    	try {setResult(RESULT_CANCELED);} catch (Exception e) {}
        try {finish();} catch (Exception e) {}
    }
    @Override public void onDestroy() {
		super.onDestroy();
	}   
    /**
     * The live text, drawn by onDraw and stamped onto the overlay by Add new text and by saving.
     */
    String text="Some text";
}
