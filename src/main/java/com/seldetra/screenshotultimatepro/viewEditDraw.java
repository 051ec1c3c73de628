/*
 * Lets the user paint over the image file named in the launching intent, then writes the combined
 * picture back to that same file. DrawView shows the base bitmap, a transparent overlay bitmap and
 * a live stroke path. It shares the outer activity's paint, zoom, pan center and mode flags: menu
 * items change those fields, and DrawView reads them on the next touch or draw. Finished strokes
 * are committed into the overlay through layerCanvas, so the base bitmap is never drawn into.
 * Saving composites both bitmaps on a worker thread, then finishes on the UI thread with RESULT_OK
 * or RESULT_CANCELED; brush size, color and emboss/blur flags go to preferences on both save and
 * close.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seldetra.screenshotultimatepro.colorpicker.ColorPickerDialog;

import java.io.File;
import java.io.FileOutputStream;

public class viewEditDraw extends Activity {
	
    /**
     * Holds the DrawView; the reset action invalidates it after clearing the overlay.
     */
    View canvasView;
    Prefs settings;
    ProgressHelper progress;
    FastEditDialogs dialogs = new FastEditDialogs();
    ViewFactory viewFactory = new ViewFactory();
    
    /**
     * Filled from the _img_loc intent extra and overwritten in place by the save thread. It must
     * be set before DrawView is constructed, because the constructor loads the image from this
     * path.
     */
    String imagePath="";
    /**
     * False when the image file is missing or cannot be decoded. Menu actions and the back dialog
     * are skipped in that case, since no bitmaps or canvases exist.
     */
    boolean initialized = true;
    
    /**
     * Point where the image center is drawn, in zoomed units. onSizeChanged resets it to the
     * view's middle and drags in move mode shift it; the 100 defaults hold only until the first
     * size change.
     */
    int centerX = 100;
    int centerY = 100;
    /**
     * When true, touches pan and pinch-zoom instead of drawing.
     */
    boolean moveMode = false;
    /**
     * blurOn and embossOn mirror the single mask filter on the paint, for menu labels and
     * preferences; every place that sets one to true sets the other to false.
     */
    boolean blurOn = false;
    /**
     * True while the paint carries a CLEAR transfer mode.
     */
    boolean eraseOn = false;
    boolean embossOn = false;
    /**
     * Uniform canvas scale applied in onDraw; touch coordinates are divided by it. ScaleListener
     * keeps it within 0.5 to 5.0.
     */
    float zoom = 1.0f;
    
    Thread saveThread;
    /** Set by the save thread once the file is written; a failed save finishes with RESULT_CANCELED. */
    boolean saved = false;
    
    /**
     * Decoded base image; only read when drawing and compositing.
     */
    Bitmap image;
    /**
     * Overlay holding every committed stroke, written only through layerCanvas.
     */
    Bitmap drawLayer;
    public Canvas layerCanvas;
    
    /**
     * Kept in a field so the OK listener can read the picked color.
     */
    ColorPickerDialog colorPicker;
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new Prefs(viewEditDraw.this);
        
        try {
			// always shows the title and never hides it. Any other value picks by API level:
			// hidden up to API 10, shown on 11 to 13, and from 14 shown only on devices without a
			// hardware menu key. Each requestWindowFeature call comes before setContentView, as
			// Android requires.
			String actionbar = settings.getString("sett_layout_actionbaredit1", "auto");
			if (actionbar.equals("always")) {
				try {
					setTitle(getString(R.string.draw));
				} catch(Exception e) {}
			} else if (actionbar.equals("never")) {
				try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch(Exception e) {}
			} else {
				if (Build.VERSION.SDK_INT <= 10) {
					try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch(Exception e) {}
				} else if (Build.VERSION.SDK_INT >= 14) {
					if (!ViewConfiguration.get(viewEditDraw.this).hasPermanentMenuKey()) {
						try {
							setTitle(getString(R.string.draw));
						} catch(Exception e) {}
					} else {
						try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch(Exception e) {}
					}
				} else {
					try {
						setTitle(getString(R.string.draw));
					} catch(Exception e) {}
				}
			}
		} catch (Exception e) {
			// If reading the setting fails, fall back to no title.
			try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch(Exception e2) {}
		}
        
        try {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {}
        
        // -1 is the no-theme default, so only a stored id is applied.
        if(settings.getInt("sett_theme", -1) != -1) {
        	try {setTheme(settings.getInt("sett_theme", -1));} catch(Exception e) {} catch(Error e) {}
        }
        
        progress = new ProgressHelper(viewEditDraw.this);
        
        // With no extra, imagePath stays empty and the file check below sends the user to the
        // error layout.
        try {imagePath=getIntent().getExtras().getString("_img_loc");} catch(Exception e) {}
        // A missing or undecodable file shows an error text instead of the canvas and returns
        // early. This leaves paint, the filters and the bitmaps null.
        try {
        	// An image whose first reported size component is zero or less counts as undecodable.
        	// If this check itself throws, the exception is swallowed and startup continues as if
        	// the file were valid.
        	if(!new File(imagePath).exists() || AppUtils.getImageSize(imagePath)[0] <= 0) {
        		LinearLayout errorLayout = viewFactory.createWeightedLayout(viewEditDraw.this);
        		errorLayout.setGravity(Gravity.CENTER);
        		TextView errorText = viewFactory.createTextView(viewEditDraw.this, getString(R.string.error_loading_please_try_again) + " " + getString(R.string.file_location) + ": " + "\"" + imagePath + "\"");
            	errorText.setGravity(Gravity.CENTER);
        		errorLayout.addView(errorText);
        		setContentView(errorLayout);
        		initialized=false;
            	return;
        	}
		} catch (Exception e) {}
        
        initialized=true;
        
        // The DrawView constructor loads image and creates drawLayer and layerCanvas.
        try {canvasView = new DrawView(viewEditDraw.this);} catch(Exception e) {}
        
        setContentView(canvasView);
        
        // Paint is shared by DrawView, the menu and saving. Size and color are the values last
        // stored by saveImage or closeWithoutSaving, defaulting to red at width 12.
        paint = new Paint();
        
        
        try {
        	paint.setAntiAlias(true);
        	paint.setDither(true);
        	try {paint.setColor(settings.getInt("fastedit_draw_sett_color", 0xFFFF0000));} catch(Exception e) {}
        	// Round joins and caps give smooth, round-ended lines for the quadratic segments built
        	// in onTouchEvent.
        	paint.setStyle(Paint.Style.STROKE);
        	paint.setStrokeJoin(Paint.Join.ROUND);
        	paint.setStrokeCap(Paint.Cap.ROUND);
        	paint.setStrokeWidth(settings.getInt("fastedit_draw_sett_size", 12));
        } catch(Exception e) {}
        
        try {embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);} catch(Exception e) {}
        try {blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);} catch(Exception e) {}
        
        // Blur is checked second, so if both stored flags are true, blur wins and emboss is
        // cleared.
        try {if(settings.getBoolean("fastedit_draw_sett_isemboss", false)==true) {embossOn=true; blurOn=false; paint.setMaskFilter(embossFilter);}} catch(Exception e) {}
        try {if(settings.getBoolean("fastedit_draw_sett_isblur", false)==true) {blurOn=true; embossOn=false; paint.setMaskFilter(blurFilter);}} catch(Exception e) {}
        
        // onCreate runs on the UI thread, so the hint dialog is built at once. It keeps appearing
        // until the user presses Continue with the don't-show-again box checked; the box state is
        // stored on Continue.
        runOnUiThread(new Runnable() {
			public void run() {
				try {
					if(!settings.getBoolean("mssg_editdrawerewr", false)) {
						String menuHint="";
						try {
							// The menu-button hint is appended only from API 11.
							if(Build.VERSION.SDK_INT >= 11) {menuHint = "\n\n" + AppUtils.replacePlaceholders(viewEditDraw.this, getString(R.string.edit_menubutton_txt));}
						} catch(Exception e) {}
						
						AlertDialog.Builder alertDialog = dialogs.createMessageDialog(viewEditDraw.this, getString(R.string.information), getString(R.string.edit_use_menu) + menuHint);
						alertDialog.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {	
							public void onClick(DialogInterface dialog, int whichButton) {
								boolean dontShowAgain = dialogs.dontShowAgainBox.isChecked();
								settings.setBoolean("mssg_editdrawerewr", dontShowAgain);
							}
						});
						alertDialog.show();
					}
				} catch(Exception e) {}
			}
        });
    }

    	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu appear; its items are built in onPrepareOptionsMenu.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Rebuilt on every opening so each toggle label reads Enable/Disable or Start/Stop for the
        // current state. Ids 1 to 9 are the cases handled in onOptionsItemSelected.
        menu.clear();
        menu.add(0, 1, 0, R.string.color).setShortcut('1', 'a');
        menu.add(0, 2, 0, R.string.size).setShortcut('2', 'b');
        if(embossOn)
        	menu.add(0, 3, 0, getString(R.string.disable) + ": " + getString(R.string.emboss)).setShortcut('3', 'c');
        else
        	menu.add(0, 3, 0, getString(R.string.enable) + ": " + getString(R.string.emboss)).setShortcut('3', 'c');
        if(blurOn)
        	menu.add(0, 4, 0, getString(R.string.disable) + ": " + getString(R.string.blur)).setShortcut('4', 'd');
        else
        	menu.add(0, 4, 0, getString(R.string.enable) + ": " + getString(R.string.blur)).setShortcut('4', 'd');
        if(eraseOn)
        	menu.add(0, 5, 0, getString(R.string.disable) + ": " + getString(R.string.erase)).setShortcut('5', 'e');
        else
        	menu.add(0, 5, 0, getString(R.string.enable) + ": " + getString(R.string.erase)).setShortcut('5', 'e');
        if(moveMode)
        	menu.add(0, 6, 0, getString(R.string.stop) + ": " + getString(R.string.move_and_zoom)).setShortcut('6', 'f');
        else
        	menu.add(0, 6, 0, getString(R.string.start) + ": " + getString(R.string.move_and_zoom)).setShortcut('6', 'f');
        menu.add(0, 7, 0, R.string.reset).setShortcut('7', 'g');
        menu.add(0, 8, 0, R.string.save).setShortcut('8', 'h');
        menu.add(0, 9, 0, R.string.close).setShortcut('9', 'i');
        return true;
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Without a loaded image, paint and the bitmaps are null, so every action is consumed with
    	// no effect.
    	if(!initialized) return true;
    	
        switch (item.getItemId()) {
        case 1:
        	try {
        		// The picker opens at the current paint color. Only OK applies the choice; Cancel
        		// leaves paint unchanged.
        		colorPicker = new ColorPickerDialog(viewEditDraw.this, paint.getColor());
        		colorPicker.initialize();
                colorPicker.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {paint.setColor(colorPicker.getColor());} catch(Exception e) {}
					}
				});
                colorPicker.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				});
                colorPicker.show();
        	} catch(Exception e) {}
            return true;
        case 2:
        	try {
	        	// The seek bar runs 0 to 160 and the width becomes progress plus one, so widths
	        	// span 1 to 161 and never reach zero. The new width applies only when the thumb is
	        	// released.
	        	AlertDialog.Builder alertDialog = dialogs.createSeekBarDialog(viewEditDraw.this, getString(R.string.size), (int) paint.getStrokeWidth(), 160, new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						try {
							paint.setStrokeWidth(seekBar.getProgress()+1);
						} catch(Exception e) {}			
					}
					public void onStartTrackingTouch(SeekBar seekBar) {}
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
				alertDialog.show();
        	} catch(Exception e) {}
            return true;
        case 3:
        	try {
        		// Compared by reference with the stored filter. If emboss is not current, it
        		// replaces whatever is there, blur included; otherwise the filter is removed. Blur
        		// follows the same pattern, so the two stay exclusive.
        		if(paint.getMaskFilter() != embossFilter) {
                    embossOn=true;
                    blurOn=false;
                    paint.setMaskFilter(embossFilter);
                } else {
                	embossOn=false;
                    blurOn=false;
                    paint.setMaskFilter(null);
                }
        	} catch(Exception e) {}
            return true;
        case 4:
        	try {
        		if(paint.getMaskFilter() != blurFilter) {
                    blurOn=true;
                    embossOn=false;
                    paint.setMaskFilter(blurFilter);
                } else {
                	blurOn=false;
                    embossOn=false;
                    paint.setMaskFilter(null);
                }
        	} catch(Exception e) {}
            return true;
        case 5:
        	try {
	        	if(eraseOn) {
	        		eraseOn=false;
	        		paint.setXfermode(null);
	        	} else {
	        		eraseOn=true;
	        		// With CLEAR, strokes committed to layerCanvas wipe overlay pixels to
	        		// transparent and expose the base image below; the base bitmap is not touched.
	        		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	        	}
        	} catch(Exception e) {}
            return true;
        case 6:
        	// Only flips the flag; DrawView checks it on each touch event.
        	moveMode=!moveMode;
            return true;
        case 7:
        	try {
	        	new AlertDialog.Builder(this)
	                .setTitle(R.string.reset)
	                .setMessage(R.string.are_you_sure_you_want_to_reset)
	                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int whichButton) {
	        				try {
	        					// Clears the overlay and every committed stroke; the base image
	        					// stays as loaded.
	        					layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	        					
	        					canvasView.invalidate();
	        				} catch(Exception e) {}
	        			}
	        		})
	        		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int whichButton) {}
	        		})
	        		.setCancelable(true)
	        		.create()
	        		.show(); 
	        	} catch(Exception e) {}
        	return true;
        case 8:
        	saveImage();     	
        	return true;
        case 9:
        	closeWithoutSaving();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
	public void onBackPressed() {
		try {
			if(initialized) {
				// With an image loaded, back asks whether to keep the changes: Yes saves, No
				// closes with RESULT_CANCELED. If building the dialog throws, back is ignored and
				// the activity stays open.
				new AlertDialog.Builder(this)
			    .setTitle(R.string.save)
			    .setMessage(R.string.do_you_want_to_continue_with_the_changes)
			    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						saveImage();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						closeWithoutSaving();
					}
				})
				.setCancelable(true)
				.create()
				.show();
				return;
			}
		} catch(Exception e) {return;}
		
		// Reached only when no image was loaded.
		try {setResult(RESULT_CANCELED);} catch(Exception e) {}
		try {finish();} catch(Exception e) {}
		return;
	}

	 
	/**
	 * Returns right after starting the worker; the activity finishes from the UI thread once
	 * writing ends.
	 */
	public final void saveImage() {
		try {progress.show(getString(R.string.saving) + "...", false, null);} catch(Exception e) {}
		
		saveThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Brush settings are stored before compositing, so they persist even when the
					// write fails.
					settings.setInt("fastedit_draw_sett_size", (int) paint.getStrokeWidth());
					settings.setInt("fastedit_draw_sett_color", paint.getColor());
					settings.setBoolean("fastedit_draw_sett_isemboss", embossOn);
					settings.setBoolean("fastedit_draw_sett_isblur", blurOn);
					
					
					try {
						// The composite takes the base image's size and config. The overlay is
						// drawn on top at 0,0, which matches the bitmap coordinates the strokes
						// were committed in.
						Bitmap bmp = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
						Canvas c = new Canvas(bmp);
						
						c.drawBitmap(image, 0, 0, null);
						
						c.drawBitmap(drawLayer, 0, 0, null);
						
						try {						
							// false opens the file for overwrite, not append. Any exception while
							// opening, writing or closing sets saved back to false.
							FileOutputStream fos = new FileOutputStream(imagePath, false); 
							
							try {
								// The extension check ignores case: .jpg and .jpeg are written as
								// JPEG at quality 100, and any other name as PNG.
								if(imagePath.toLowerCase().endsWith(".jpg") || imagePath.toLowerCase().endsWith(".jpeg")) {
				    				saved = bmp.compress(CompressFormat.JPEG,100,fos);
				    			} else {
				    				saved = bmp.compress(CompressFormat.PNG,100,fos);
				    			}
							} catch(Exception e) {
								// If compressing throws, a PNG write into the same stream is
								// attempted.
								saved = bmp.compress(CompressFormat.PNG,100,fos);
							}
							
							fos.flush();
						    fos.close(); 
						} catch(Exception e) {saved = false;}
						
						// All three bitmaps are recycled here on the worker thread, before
						// finishing is posted to the UI thread.
						try {image.recycle();} catch(Exception e) {}
						try {drawLayer.recycle();} catch(Exception e) {}
						try {bmp.recycle();} catch(Exception e) {}
					} catch(Exception e) {}
					
					
					runOnUiThread(new Runnable() {
						public void run() {
							try {progress.dismiss();} catch(Exception e) {}
							
							// RESULT_OK only when compress reported success and the stream flushed
							// and closed without error.
							try {setResult(saved ? RESULT_OK : RESULT_CANCELED);} catch(Exception e) {}
				    		try {finish();} catch(Exception e) {}
						}
					});
				} catch(Exception e) {
					// Reached when storing the preferences or posting the finish throws.
					runOnUiThread(new Runnable() {
						public void run() {
							try {progress.dismiss();} catch(Exception e) {}
							
							try {setResult(RESULT_CANCELED);} catch(Exception e) {}
				    		try {finish();} catch(Exception e) {}
						}
					});
				}
			}
		});
		saveThread.start();
	}

	
	/**
	 * Stores the brush settings as saveImage does but never writes the image, so all strokes are
	 * discarded.
	 */
	public final void closeWithoutSaving() {
		try {
			settings.setInt("fastedit_draw_sett_size", (int) paint.getStrokeWidth());
			settings.setInt("fastedit_draw_sett_color", paint.getColor());
			settings.setBoolean("fastedit_draw_sett_isemboss", embossOn);
			settings.setBoolean("fastedit_draw_sett_isblur", blurOn);
		} catch(Exception e) {}
		
		try {setResult(RESULT_CANCELED);} catch(Exception e) {}
		try {finish();} catch(Exception e) {}
	}
	
    
    /**
     * Works in two coordinate spaces. Touch points divided by zoom give zoomed view space;
     * subtracting the image's top-left corner (center minus half the size) gives bitmap space.
     * Strokes are previewed as a Path in view space and moved into bitmap space only when
     * committed.
     */
    public final class DrawView extends View {
    	private Paint bitmapPaint;
        private Path path;

        private float lastX;
        private float lastY;
        
        /**
         * Bounds for zoom, enforced in ScaleListener.
         */
        private float minScale=0.5f;
    	private float maxScale=5.0f;
    	
    	/**
    	 * Null below API 8; every use checks the API level first.
    	 */
    	ScaleGestureDetector scaleDetector;
    	
    	@SuppressLint("NewApi") 
        public DrawView(Context c) {
            super(c);
            
            try {
	            path = new Path();
	            bitmapPaint = new Paint(Paint.DITHER_FLAG);

	            if(Build.VERSION.SDK_INT >= 8) {
	            	scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
	            }
	            
	            
	            image = AppUtils.loadBitmap(imagePath, true);
	            
	            // The overlay matches the image's pixel size, so saving can composite it at 0,0.
	            // The new ARGB_8888 bitmap starts fully transparent, and only stroked pixels cover
	            // the image.
	            drawLayer = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
	            layerCanvas = new Canvas(drawLayer);
            } catch (Exception e) {}
        }
        
        @Override
        protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            
            // Re-centers the image on every size change, dropping any pan. Example: a 1080x1920
            // view gives center 540,960, and an 800x600 image is then drawn with its top-left at
            // 140,660.
            centerX = w / 2;
        	centerY = h / 2;
        }
        
        @Override
        protected final void onDraw(Canvas canvas) {
            try {
            	canvas.drawColor(0xFFAAAAAA);
	            
	            // Scaling first puts the bitmaps and the path in zoomed units, which is why
	            // onTouchEvent divides touch points by zoom.
	            canvas.scale(zoom, zoom);
	            
	            canvas.drawBitmap(image, centerX - image.getWidth() / 2, centerY - image.getHeight() / 2, bitmapPaint);
	            
	            canvas.drawBitmap(drawLayer, centerX - image.getWidth() / 2, centerY - image.getHeight() / 2, bitmapPaint);
	            
	            // The stroke in progress is drawn on the view canvas only; it reaches drawLayer on
	            // ACTION_UP.
	            canvas.drawPath(path, paint);
            } catch (Exception e) {}
        }
        
        
        @SuppressLint("NewApi") 
		@Override
        public final boolean onTouchEvent(MotionEvent event) {
        	try {
	            float x = event.getX();
	            float y = event.getY();
	            
	        	// The scale detector gets events only in move mode, so pinching never zooms while
	        	// drawing.
	        	if(Build.VERSION.SDK_INT >= 8 && moveMode == true)
	        		scaleDetector.onTouchEvent(event);
	        
	            // getAction is not masked, so second-finger pointer events match no case and reach
	            // only the scale detector.
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	if(moveMode == true) {
	            		
	            		try {
	            			// Marks the start of a drag in zoomed units; nothing is drawn.
	            			x = x/zoom;
	    					y = y/zoom;
	    					
	    	            	lastX = x;
	    	            	lastY = y; 
	    					 
	    					} catch (Exception e) {}
	            	
	            	} else {
	            		try {
		            		// Each touch starts a fresh path at the finger position.
		            		path.reset();
		    				
		    				x = x/zoom;
		    				y = y/zoom;
		    	        	path.moveTo(x, y);
		    	        	
		    	        	lastX = x;
		    				lastY = y;
			            } catch (Exception e) {}
	            	}
	            	
	            	invalidate();
	                break;
	                
	            case MotionEvent.ACTION_UP:
	            	if(moveMode == true) {
	            		//nothing
	            		
	            	} else {
	            		try {
			    			// Extends the path to the last accepted point; the quadratic segments
			    			// stop short of it at midpoints.
			    			path.lineTo(lastX, lastY);
			    			
			    			// shift the path from view coordinates into the bitmap's coordinates
			    			int offsetx = - (centerX - image.getWidth() / 2);
			    			int offsety = - (centerY - image.getHeight() / 2);
			    			
			    			// Example: centerX 540 with an 800-pixel-wide image gives offsetx
			    			// -140, so view x 140 lands on bitmap column 0.
			    			path.offset(offsetx, offsety);
			                
			                // Committing with the current paint bakes its color, width, filter and
			                // erase mode into the overlay. Resetting the path then ends the
			                // preview in onDraw.
			                layerCanvas.drawPath(path, paint);
		                
			                path.reset();
	            		} catch (Exception e) {}
	            	}
	            	
	            	invalidate();
	                break;
	                
	            case MotionEvent.ACTION_MOVE:
	            	if(moveMode == true) {
	            		try {
	            			x = x/zoom;
	            			y = y/zoom;
	            		
		            		float dx = x - lastX;
		            		float dy = y - lastY;
		            		
		            		// Both points are in zoomed units, so the image follows the finger.
		            		// The int cast drops the fraction of each step.
		            		centerX = (int) (centerX + dx);
		            		centerY = (int) (centerY + dy);
		            		
		            		lastX = x;
		            		lastY = y; 
	            		} catch (Exception e) {}
	            	} else {
	            		try {
		                	x = x/zoom;
		        			y = y/zoom;
		        			
			    			// Moves under 4 units on both axes are ignored, and lastX/lastY are
			    			// kept, so jitter builds up until it passes the threshold. Example:
			    			// last 10,10 and new 20,14 give dx 10, so quadTo uses 10,10 as the
			    			// control point and ends at the midpoint 15,12.
			    			float dx = Math.abs(x - lastX);
			    			float dy = Math.abs(y - lastY);
			    			if (dx >= 4 || dy >= 4) {
			    				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			    				lastX = x;
			    				lastY = y;
			    			}
	            		} catch (Exception e) {}
	            	}
	            	
	            	invalidate();
	                break;
	            }
        	} catch (Exception e) {}
            
            // Always consumes the event, so the later MOVE and UP events of the gesture keep
            // arriving.
            return true;
        }
        
        
        @SuppressLint("NewApi") 
		private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
            	try {
	            	if(Build.VERSION.SDK_INT >= 8) {
	                    // Scale factors compound. Example: zoom 4.5 with factor 1.2 gives 5.4,
	                    // which is clamped to 5.0.
	                    zoom *= detector.getScaleFactor();
	
	                    zoom = Math.max(minScale, Math.min(zoom, maxScale));
	
	                    invalidate(); 
	            	}
            	} catch (Exception e) {}
                return true;
            }
        }
    }
    
    /**
     * Assigned in onCreate only after a successful load, so it stays null in the error case that
     * initialized guards against.
     */
    private Paint paint;
    /**
     * Both filters are created once and compared by reference in the menu toggles to tell which
     * one the paint holds.
     */
    private MaskFilter embossFilter;
    private MaskFilter blurFilter;
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		
	}

}
