/*
 * Captures the screen into an image file and post-processes a saved screenshot from stored
 * preferences. captureToFile picks one capture route from a method string. It either reads a raw
 * frame through a native library and encodes it itself, or hands the work to a helper object, and
 * then checks the resulting file before returning a three-part status array.
 * saveProcessedScreenshot reloads a saved image and runs it through the static transforms in a
 * fixed order: channel swap, rotation, mirroring and cropping, info text, colour effects and an
 * optional overlay. It then encodes the result back over the same path. The transform helpers
 * catch their own exceptions and hand back their input when a step fails before producing a new
 * bitmap.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidscreenshotapp.app.NativeScreenshoter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds only static methods. The one shared state it writes is the pair of static fields on
 * CaptureConfig set in the noroot1 path.
 */
public final class ScreenshotProcessor {

	/**
	 * Returns {status, errmsg, detailedMessage}, where status is "ok" or "err". folder_new and
	 * filename_new are joined by plain concatenation, so folder_new must already end with a
	 * separator. An unrecognised method string runs no branch and leaves success true. The end
	 * check then reports "not created", because any earlier file was deleted beforehand.
	 */
	public static String[] captureToFile(Context ctx, String screenshotMethod, String folder_new, String filename_new, String imageformat) {
		boolean success = true;
		String errmsg = "";
		
		// On a rooted device the framebuffer permissions are adjusted first, whichever capture
		// method is then chosen.
		if(RootHelper.isDeviceRooted(ctx))
			RootHelper.fixFramebufferPermissions(ctx);
		
		// Removing an earlier file at the target path makes the existence and size check at the
		// end reflect only this capture; without it a stale file from a previous run could pass as
		// success.
		File oldFile = new File(folder_new + filename_new);
		if(oldFile.exists())
			oldFile.delete();
		
		// Captures in-process: loads a native library copied from the app's raw resources, asks it
		// for the frame geometry and pixel bytes, and encodes them here. Any Exception or Error
		// thrown outside the inner encoding block lands in the outer catch and becomes errmsg, for
		// example an UnsatisfiedLinkError from loading or a NumberFormatException from parsing.
		if(screenshotMethod.equals("noroot1")){
			try {
				CaptureConfig config = new CaptureConfig();
				config.context = ctx;
				config.format = imageformat;
				
				// These are static fields, so the values set here are shared by every reader of
				// CaptureConfig, not only by this config instance.
				CaptureConfig.filesDir = config.context.getFilesDir().getAbsolutePath();
				CaptureConfig.binaryPath = CaptureConfig.filesDir + File.separator + "libhellojni";
				String destination = CaptureConfig.binaryPath;
				
				String sett_framebuffer_default = "";
				// A failure reading preferences leaves the value empty. That is treated like any
				// value other than "disable", so capture goes on.
				try {																	
			        Prefs prefs = new Prefs(config.context);
			        sett_framebuffer_default = prefs.getString("sett_framebuffer_default", "auto");
				} catch (Exception e) {}
				if(sett_framebuffer_default!=null && sett_framebuffer_default.equals("disable")) {
	        		throw new Exception(ctx.getString(R.string.framebuffer_access_disabled_in_settings));
	        	}
				
				//copy the binary if it doesn't exist yet
				File binaryFile = new File(destination);
				// The binary is copied and given mode 770 only when no file exists at that path.
				// An existing file is reused as it is, even if its content differs from the raw
				// resource.
				if(!binaryFile.isFile()) {
					RawResourceCopier.copyRawResourceToFile(config.context, R.raw.libhellojni, destination);
					ArrayList<String> shells = new ArrayList<String>();
					shells.add(destination);
					RootHelper.applyChmod(config.context, shells, "770");
				}
				
		        NativeScreenshoter.loadLibrary(destination);			            	
		        
		        String txt = "";
		        // Failures of the native call are swallowed and leave txt empty. "".split(" ")
		        // gives a single element, so the parts check below sends this case to the "No
		        // valid data." error.
		        try {
		        	txt = NativeScreenshoter.stringFromJNI();
		        } catch (Exception e) {
		        } catch (Error e) {
		        }
		        // The code expects three space-separated integers. For example "1080 1920 32"
		        // gives width 1080, height 1920 and 32 bits per pixel.
		        String[] parts = txt.split(" ");
		        
				if(parts.length==3) {
					CaptureConfig.BufferData frame = new CaptureConfig.BufferData();
		            frame.width = Integer.parseInt(parts[0]);
		            frame.height = Integer.parseInt(parts[1]);
		            frame.bitsPerPixel = Integer.parseInt(parts[2]);
		            
		            byte[] pixelBytes = null;
		            // If the native call fails, pixelBytes stays null and the put below throws a
		            // NullPointerException. That exception is handled by the outer catch, not by
		            // the inner encoding block.
		            try {
		            	pixelBytes = NativeScreenshoter.getScreenshotBuffer();
		        	} catch (Exception e) {
		        	} catch (Error e) {
		        	}
		           
				  // The native buffer size is width * height * bitsPerPixel / 8. For 1080 x 1920
				  // at 32 this is 8,294,400 bytes. The product is int arithmetic, so a very large
				  // frame overflows before the division.
				  ByteBuffer buffer = ByteBuffer.allocate(frame.width * frame.height * frame.bitsPerPixel/8);
				  buffer.put(pixelBytes, 0, frame.width * frame.height * frame.bitsPerPixel/8);
				  // put advanced the position to the end, and copyPixelsFromBuffer reads from the
				  // current position, so the buffer must be rewound first.
				  buffer.position(0);
				  frame.buffer = buffer;
				  
				  String outputPath = folder_new + filename_new;
				  FileOutputStream out = null;

					try {
						// The loop never repeats. It breaks once the buffer holds data and both
						// dimensions are positive, and throws otherwise, so it acts as a single
						// validation gate.
						do {
							if (frame.buffer != null && frame.buffer.capacity() != 0 && frame.buffer.limit() != 0) {
							    if (frame.width > 0 && frame.height > 0) {
							    	break;
							    }
							}

							throw new IllegalArgumentException();
						} while (true);

						if (outputPath == null || outputPath.length() == 0) {
							throw new IllegalArgumentException();
						}
						
						Bitmap bitmap;
						Bitmap.Config preferredConfig;
						// Only 16 bits per pixel maps to RGB_565; 32 and every other depth use
						// ARGB_8888.
						switch (frame.bitsPerPixel){
						case 16:
							preferredConfig = Bitmap.Config.RGB_565;
							break;
						case 32:
							preferredConfig = Bitmap.Config.ARGB_8888;
							break;
						default:
							preferredConfig = Bitmap.Config.ARGB_8888;
							break;
						}

						bitmap = Bitmap.createBitmap(frame.width, frame.height, preferredConfig);
						
						bitmap.copyPixelsFromBuffer(frame.buffer);
						
						// An output path that cannot be opened is rethrown as a message-less
						// InvalidParameterException, so errmsg comes back null in that case.
						try {
							out = new FileOutputStream(outputPath);
						} catch (FileNotFoundException e) {
							throw new InvalidParameterException();
						}
						
						//read the image quality
						int imagequality = 100;
						// Quality falls back to 100 when the preference cannot be read.
						try {																	
					        Prefs prefs = new Prefs(config.context);
					        imagequality = prefs.getInt("sett_imagequality", 100);						        
						} catch (Exception e) {}
			            
						// Only the exact string "jpg" selects JPEG. Any other format value,
						// including "jpeg", is written as PNG.
						if(config.format.equals("jpg")) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, imagequality, out);
						} else {															
							bitmap.compress(Bitmap.CompressFormat.PNG, imagequality, out);
						}
			            
			            // PNG is a lossless format, the quality value is ignored
						
						try {
							// Flush and close failures are ignored here. The finally block closes
							// the stream again, which has no effect on a FileOutputStream that is
							// already closed.
							out.flush();
						} catch(Exception e) {}
						
						try {
							out.close();
						} catch(Exception e) {}
						
						// Success here only means encoding ran. The file's presence and size are
						// checked again after the branch chain.
						success=true;		
					} catch (Exception ex) {
						success=false;
						errmsg=ex.getMessage();
					} catch (Error ex) {
						success=false;
						errmsg=ex.getMessage();
					} finally {
						try {
							if (out != null) out.close();
						} catch (Exception e) {}
					}
				} else {
					// Reached when the native string did not split into exactly three parts. The
					// library is asked once more whether root is needed, and a failure of that
					// query just leaves out the hint.
					success=false;
					String errtxt = "";
					try {
		        		if(NativeScreenshoter.isRootRequired()==1) {
		        			errtxt = " Root is required.";
		        		}
		        	} catch (Exception e) {
		        	} catch (Error e) {
		        	}
					errmsg = "No valid data." + errtxt;
				}
			} catch (Exception e) {
				errmsg=e.getMessage();
				success=false;
			} catch (Error e) {
				errmsg=e.getMessage();
				success=false;
			}
		} else if(screenshotMethod.equals("noroot2")){
			try {                                		
				FramebufferCapture2 capture = new FramebufferCapture2();
            	capture.captureScreen(ctx, false, imageformat, folder_new, filename_new);
            	success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root2")){
			try {
				FramebufferCapture2 capture = new FramebufferCapture2();
            	capture.captureScreen(ctx, true, imageformat, folder_new, filename_new);
            	success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot3")){
			try {
				SocketScreenCapture capture = new SocketScreenCapture();
				capture.saveScreenshot(ctx, false, imageformat, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root3")){
			try {
				SocketScreenCapture capture = new SocketScreenCapture();
				capture.saveScreenshot(ctx, true, imageformat, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot4")){                                		
			try {
				CaptureStrategy4 capture = new CaptureStrategy4();
				capture.capture(ctx, false, imageformat, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root4")){
			try {
				CaptureStrategy4 capture = new CaptureStrategy4();
				capture.capture(ctx, true, imageformat, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot5")){
			try {
				ScreenCaptureWatcher capture = new ScreenCaptureWatcher();
				capture.startCapture(ctx, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot6")){
			try {
				BinaryRunner capture = new BinaryRunner();
				capture.runBinary(ctx, false, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root6")){
			try {
				BinaryRunner capture = new BinaryRunner();
				capture.runBinary(ctx, true, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot7")){
			try {
				FramebufferCapture3 capture = new FramebufferCapture3();
				capture.runFramebufferCapture(ctx, false, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root7")){
			try {
				FramebufferCapture3 capture = new FramebufferCapture3();
				capture.runFramebufferCapture(ctx, true, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot8")){
			try {
				CaptureHelper capture = new CaptureHelper();
				capture.runCaptureBinary(ctx, false, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root8")){
			try {
				CaptureHelper capture = new CaptureHelper();
				capture.runCaptureBinary(ctx, true, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot9")){                                		
			try {
				NativeScreenshot capture = new NativeScreenshot();
				capture.captureNativeScreenshot(ctx, false, imageformat, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root9")){
			try {
				NativeScreenshot capture = new NativeScreenshot();
				capture.captureNativeScreenshot(ctx, true, imageformat, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot10")){
			try {
				RootScreencap capture = new RootScreencap();
				capture.capture(ctx, false, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root10")){
			try {
				RootScreencap capture = new RootScreencap();
				capture.capture(ctx, true, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot11")){                                		
			try {
				DaemonScreencap capture = new DaemonScreencap();
				capture.capture(ctx, false, imageformat, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root11")){
			try {
				DaemonScreencap capture = new DaemonScreencap();
				capture.capture(ctx, true, imageformat, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot12")){
			try {
				ScreenshotBinary capture = new ScreenshotBinary();
				capture.capture(ctx, false, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root12")){
			try {
				ScreenshotBinary capture = new ScreenshotBinary();
				capture.capture(ctx, true, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot13")){
			try {
				FbtoolCapture capture = new FbtoolCapture();
				capture.capture(ctx, false, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root13")){
			try {
				FbtoolCapture capture = new FbtoolCapture();
				capture.capture(ctx, true, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot14")){
			try {
				UuencodeScreencap capture = new UuencodeScreencap();
				capture.capture(ctx, false, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root14")){
			try {
				UuencodeScreencap capture = new UuencodeScreencap();
				capture.capture(ctx, true, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot15")){                                		
			try {
				ScreenrecordCapture capture = new ScreenrecordCapture();
				capture.capture(ctx, false, imageformat, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root15")){
			try {
				ScreenrecordCapture capture = new ScreenrecordCapture();
				capture.capture(ctx, true, imageformat, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("noroot16")){
			try {
				FramebufferCapture capture = new FramebufferCapture();
				capture.capture(ctx, false, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		} else if(screenshotMethod.equals("root16")){
			try {
				FramebufferCapture capture = new FramebufferCapture();
				capture.capture(ctx, true, folder_new, filename_new);
				success=true;
			} catch (Exception e) {
				success=false;
				errmsg=e.getMessage();
			} catch (Error e) {
				success=false;
				errmsg=e.getMessage();
			}
		}
		
		
		//check if the file exists and is correct size, otherwise mark as error
		String detailedMessage = "";
		// The post-check runs only when the chosen branch reported success, so a thrown error
		// keeps its own message and is not replaced.
		if(success==true) {
			File outputFile = new File(folder_new + filename_new);
			if(outputFile.exists()==false) {
				success=false;
				errmsg=ctx.getString(R.string.the_screenshot_was_not_created);
				detailedMessage=ctx.getString(R.string.the_screenshot_was_not_created);
			} else if(outputFile.length()<100) {
				success=false;
				errmsg=ctx.getString(R.string.the_file_size_is_not_valid);
				detailedMessage=ctx.getString(R.string.the_file_size_is_not_valid) + " (" + outputFile.length() + ").";
				try {
					outputFile.delete();
				} catch (Exception e) {}
			}
		}
		String status = "";
		if(success) {
			status = "ok";
		} else {
			status = "err";
		}
		
		// errmsg can be null when the caught exception had no message, and detailedMessage is
		// filled only by the post-check.
		return new String[] { status, errmsg, detailedMessage };
	}



	/**
	 * Loads the image at imagePath, applies every enabled transform from prefs and overwrites the
	 * same file. NewApi lint is suppressed for Display.getRotation, which is guarded by the
	 * SDK_INT check below. Failures in loading, encoding or writing reach the caller; failures
	 * inside the individual transforms are swallowed by those helpers.
	 */
	@SuppressLint("NewApi")
	public static void saveProcessedScreenshot(Context ctx, Prefs prefs, String  imagePath, String source) throws Exception {
		try {
			int imagequality = 100;
			String imageformat = "png";
			
			//read preferences
			String sett_screenshot_switchcolors = prefs.getString("sett_screenshot_switchcolors", "");
			// All settings are read up front. The defaults of 0, false and empty strings make the
			// matching steps no-ops.
			int sett_screenshot_rotate = prefs.getInt("sett_screenshot_rotate", 0);
			int sett_screenshot_rotate_portrait = prefs.getInt("sett_screenshot_rotate_portrait", 0);
			int sett_screenshot_rotate_landscape = prefs.getInt("sett_screenshot_rotate_landscape", 0);
			boolean sett_screenshot_mirror_horizontal = prefs.getBoolean("sett_screenshot_mirror_horizontal", false);
			boolean sett_screenshot_mirror_vertical = prefs.getBoolean("sett_screenshot_mirror_vertical", false);
			boolean sett_screenshot_text_androidversion = prefs.getBoolean("sett_screenshot_text_androidversion", false);
			boolean sett_screenshot_text_wifiip = prefs.getBoolean("sett_screenshot_text_wifiip", false);
			boolean sett_screenshot_text_datetime = prefs.getBoolean("sett_screenshot_text_datetime", false);
			boolean sett_screenshot_text_generaldeviceinformation = prefs.getBoolean("sett_screenshot_text_generaldeviceinformation", false);
			String sett_screenshot_text_customtxt = prefs.getString("sett_screenshot_text_customtxt", "");
			String sett_screenshot_text_sett_location = prefs.getString("sett_screenshot_text_sett_location", "rightbottom");
			boolean sett_screenshot_crop_enable = prefs.getBoolean("sett_screenshot_crop_enable", false);
			int sett_screenshot_crop_x = prefs.getInt("sett_screenshot_crop_x", 0);
			int sett_screenshot_crop_y = prefs.getInt("sett_screenshot_crop_y", 0);
			int sett_screenshot_crop_width = prefs.getInt("sett_screenshot_crop_width", 0);
			int sett_screenshot_crop_height = prefs.getInt("sett_screenshot_crop_height", 0);
			boolean sett_screenshot_effects_grayscale = prefs.getBoolean("sett_screenshot_effects_grayscale", false);
			boolean sett_screenshot_effects_sepia = prefs.getBoolean("sett_screenshot_effects_sepia", false);
			boolean sett_screenshot_effects_blackandwhite = prefs.getBoolean("sett_screenshot_effects_blackandwhite", false);
			boolean sett_screenshot_effects_alien = prefs.getBoolean("sett_screenshot_effects_alien", false);
			boolean sett_screenshot_effects_graytint = prefs.getBoolean("sett_screenshot_effects_graytint", false);
			boolean sett_screenshot_effects_infrared = prefs.getBoolean("sett_screenshot_effects_infrared", false);
			boolean sett_screenshot_effects_invert = prefs.getBoolean("sett_screenshot_effects_invert", false);
			boolean sett_screenshot_effects_posterize = prefs.getBoolean("sett_screenshot_effects_posterize", false);
			boolean sett_screenshot_effects_solarize = prefs.getBoolean("sett_screenshot_effects_solarize", false);
			boolean sett_screenshot_overlayimagess_enable = prefs.getBoolean("sett_screenshot_overlayimagess_enable", false);
			String sett_screenshot_overlayimagess_location = prefs.getString("sett_screenshot_overlayimagess_location", "rightbottom");
			String sett_screenshot_overlayimagess_locfile = prefs.getString("sett_screenshot_overlayimagess_locfile", "");
			// Overlay transparency is a Paint alpha from 0 (invisible) to 255 (opaque); the
			// default 140 draws the overlay at about 55% opacity.
			int sett_screenshot_overlayimagess_transp = prefs.getInt("sett_screenshot_overlayimagess_transp", 140);
			
			
			
			// A null result becomes an exception, so the caller sees which path failed rather than
			// a NullPointerException further down the pipeline.
			Bitmap bitmap = AppUtils.loadBitmap(imagePath, true);
			if (bitmap == null) throw new Exception("The image could not be loaded: " + imagePath);
			
			//switching colors
			bitmap = ScreenshotProcessor.swapColorChannels(bitmap, sett_screenshot_switchcolors);
			
			//fix orientation
			try {
				String sett_capturemethod_type = prefs.getString("sett_capturemethod_type", "noroot16");
    			boolean sett_screenshot_rotate_auto_apply = prefs.getBoolean("sett_screenshot_rotate_auto_apply", true);
				
    			int autoRotation = 0;
    			// Automatic rotation is skipped for images from the "folderlistener" or
    			// "screenshotadjustments" sources, and when the stored capture method is root15 or
    			// noroot15.
    			if(!source.equals("folderlistener") && !source.equals("screenshotadjustments") && !sett_capturemethod_type.equals("root15") && !sett_capturemethod_type.equals("noroot15")) {
            		// getRotation exists from API level 8, so older devices skip automatic
            		// rotation.
            		if (Build.VERSION.SDK_INT >= 8) {
        				if(sett_screenshot_rotate_auto_apply) {
            				// The display's current rotation is mapped to an image rotation in
            				// degrees. ROTATION_90 gives -90, ROTATION_270 gives 90 and
            				// ROTATION_180 gives 180. ROTATION_0 leaves autoRotation at 0, so no
            				// transform is made.
            				int rotation = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            				if(rotation==Surface.ROTATION_0) {
            					//default
            				} else if(rotation==Surface.ROTATION_180) {
            					autoRotation = 180;
            				} else if(rotation==Surface.ROTATION_270) {
            					autoRotation = 90;
            				} else if(rotation==Surface.ROTATION_90) {
            					autoRotation = -90;
            				} else {
            					//default
            				}
        				}
    				}
            		
            		if(autoRotation!=0) {
            			bitmap = transformBitmap(bitmap, autoRotation, false, false, false, null);
                	}
                }
			} catch (Exception e) {
			} catch (Error e) {}
			
			// A second, user-set rotation depends on the configuration orientation at save time.
			// An orientation that is neither landscape nor portrait gets none.
			if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if(sett_screenshot_rotate_landscape != 0) {
					bitmap = transformBitmap(bitmap, sett_screenshot_rotate_landscape, false, false, false, null);
				} 
			} else if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if(sett_screenshot_rotate_portrait != 0) {
					bitmap = transformBitmap(bitmap, sett_screenshot_rotate_portrait, false, false, false, null);
				}
			}
			
			
			
			// Crop rectangle as x, y, width and height, in the order transformBitmap reads it, in
			// pixel coordinates of the bitmap as it stands after the rotations above.
			int[] arr = new int[4];
			arr[0] = sett_screenshot_crop_x;
			arr[1] = sett_screenshot_crop_y;
			arr[2] = sett_screenshot_crop_width;
			arr[3] = sett_screenshot_crop_height;
			
			//rotate, mirror and crop.
			bitmap = transformBitmap(bitmap, sett_screenshot_rotate, sett_screenshot_mirror_horizontal, sett_screenshot_mirror_vertical, sett_screenshot_crop_enable, arr);
			
			//Draw android version etc
			bitmap = drawInfoText(ctx, prefs, bitmap, sett_screenshot_text_sett_location, sett_screenshot_text_androidversion, sett_screenshot_text_wifiip, sett_screenshot_text_datetime, sett_screenshot_text_generaldeviceinformation, sett_screenshot_text_customtxt);
					
			//drawing effect
			if(!sett_screenshot_overlayimagess_enable) {
				// With no overlay, effects run right after the text is drawn. With an overlay they
				// run after it, so the overlay image is recoloured as well. In both cases the info
				// text is recoloured too.
				bitmap = applyColorEffects(bitmap, sett_screenshot_effects_grayscale, sett_screenshot_effects_sepia, sett_screenshot_effects_blackandwhite, sett_screenshot_effects_alien, sett_screenshot_effects_graytint, sett_screenshot_effects_infrared, sett_screenshot_effects_invert, sett_screenshot_effects_posterize, sett_screenshot_effects_solarize);
			}
			
			//drawing overlay
			if(sett_screenshot_overlayimagess_enable) {
				bitmap = applyImageOverlay(bitmap, sett_screenshot_overlayimagess_location, sett_screenshot_overlayimagess_locfile, sett_screenshot_overlayimagess_transp);
			}
			
			//drawing effect
			if(sett_screenshot_overlayimagess_enable) {
				bitmap = applyColorEffects(bitmap, sett_screenshot_effects_grayscale, sett_screenshot_effects_sepia, sett_screenshot_effects_blackandwhite, sett_screenshot_effects_alien, sett_screenshot_effects_graytint, sett_screenshot_effects_infrared, sett_screenshot_effects_invert, sett_screenshot_effects_posterize, sett_screenshot_effects_solarize);
			}
			
			FileOutputStream out = null;

			try {
				// This overwrites the source file in place. A failure while writing is passed on to
				// the caller, as the file may be left truncated.
				out = new FileOutputStream(imagePath, false);
				
				try {																	
			        imagequality = prefs.getInt("sett_imagequality", 100);
				} catch (Exception e) {}
				// The output format comes from the sett_imageformat preference, not from
				// imagePath's extension. A .png path therefore receives JPEG data when the setting
				// is "jpg".
				imageformat = prefs.getString("sett_imageformat", "png");
				
				if(imageformat.equals("jpg")) {
					// compress returns false when encoding fails. This is turned into an exception
					// so the caller learns that the file may be incomplete.
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG, imagequality, out)) throw new Exception("The image could not be encoded: " + imagePath);
				} else {															
					if (!bitmap.compress(Bitmap.CompressFormat.PNG, imagequality, out)) throw new Exception("The image could not be encoded: " + imagePath);
				}
				
	            // PNG is a lossless format, the quality value is ignored
				
				out.flush();
				out.close();
			} finally {
				try {
					if (out != null) out.close();
				} catch (Exception e) {}
			}
			
			
			try {
				// The final bitmap is recycled after writing to release its pixels. Intermediate
				// bitmaps replaced earlier in the pipeline are not recycled here.
				bitmap.recycle();
			} catch (Exception e) {}
				
	    } catch (Exception e) {
			// Rethrows the same exception, so this surrounding try adds no handling of its own.
			throw e;
		}  
	}
	
	/**
	 * Draws the image file at sett_screenshot_overlayimagess_locfile over a copy of bitmap,
	 * keeping the base size and config. If the file is missing, cannot be loaded or anything
	 * throws, the input bitmap is returned unchanged. The input is not recycled in either case.
	 */
	public static Bitmap applyImageOverlay(Bitmap bitmap, String sett_screenshot_overlayimagess_location, String sett_screenshot_overlayimagess_locfile, int sett_screenshot_overlayimagess_transp) {
		try {
			boolean boolx = true;
			
			File filetmp = new File(sett_screenshot_overlayimagess_locfile);
			if(!filetmp.exists()) {
				boolx = false;
			}
			
			if(boolx) {
				Bitmap mergedImages = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			    Canvas canvas = new Canvas(mergedImages);
			    canvas.drawBitmap(bitmap, 0, 0, null);
			    
			    // The overlay is loaded with the base bitmap's width and height as its target
			    // size. The dimensions it actually comes back with drive the offsets below.
			    Bitmap bmSecond = AppUtils.loadScaledBitmap(sett_screenshot_overlayimagess_locfile, bitmap.getWidth(), bitmap.getHeight(), true);
			    
			    if(bmSecond!=null) {
			        Paint paint = new Paint();
			        paint.setAlpha(sett_screenshot_overlayimagess_transp);
			        // Placement keys are rightbottom, leftbottom, righttop and lefttop; any other
			        // value centres the overlay. For example, a 200x100 overlay on a 1080x1920
			        // base is drawn at 880, 1820 for rightbottom and at 440, 910 when centred.
			        if(sett_screenshot_overlayimagess_location.equals("rightbottom")) {
			        	canvas.drawBitmap(bmSecond, bitmap.getWidth()-bmSecond.getWidth(), bitmap.getHeight()-bmSecond.getHeight(), paint);
			        } else if(sett_screenshot_overlayimagess_location.equals("leftbottom")) {
			        	canvas.drawBitmap(bmSecond, 0, bitmap.getHeight()-bmSecond.getHeight(), paint);
			        } else if(sett_screenshot_overlayimagess_location.equals("righttop")) {
			        	canvas.drawBitmap(bmSecond, bitmap.getWidth()-bmSecond.getWidth(), 0, paint);
			        } else if(sett_screenshot_overlayimagess_location.equals("lefttop")) {
			        	canvas.drawBitmap(bmSecond, 0, 0, paint);
			        } else {
			        	canvas.drawBitmap(bmSecond, bitmap.getWidth()/2-bmSecond.getWidth()/2, bitmap.getHeight()/2-bmSecond.getHeight()/2, paint);
			        }
			        bitmap = mergedImages;
			    }
			}
		} catch (Exception e) {}
		return bitmap;
	}
	
	/**
	 * Builds a multi-line caption from the enabled items and the custom text, then draws it in a
	 * rounded translucent box at one of five positions. Returns the input untouched when nothing
	 * is enabled. Canvas needs a mutable target, so the pixels are first moved into a new mutable
	 * ARGB_8888 bitmap. Exceptions are swallowed and the current bitmap is returned.
	 */
	public static Bitmap drawInfoText(Context ctx, Prefs prefs_default, Bitmap bitmap, String location, boolean androidversion, boolean wifiip, boolean datetime, boolean general, String customtxt) {
		try {
			// customtxt must not be null. A null value throws here, and the outer catch then
			// returns the bitmap unchanged.
			if(!androidversion && !wifiip && !datetime && !general && customtxt.equals("")) return bitmap;
			String txtraw = "";
			try {
				
				String tempFilePath = ScreenshotUtils.getTempDir(ctx,  prefs_default) + "temp.dat";
				
				// copy the pixels through a memory-mapped temp file into a mutable ARGB_8888 bitmap
				int w = bitmap.getWidth();
		        int h = bitmap.getHeight();
				RandomAccessFile file = new RandomAccessFile(new File(tempFilePath), "rw");
			    FileChannel channel = file.getChannel();
			    
			    // Four bytes per pixel, matching the ARGB_8888 bitmap created below. A 1080x1920
			    // image maps 8,294,400 bytes of the temp file.
			    long byteCount = w * h * 4;
			    MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, byteCount);
			    bitmap.copyPixelsToBuffer(buffer);
			    
			    // The source is recycled before the new bitmap is allocated, so the old and new
			    // pixel arrays are not held in memory at the same time. From here on the input
			    // bitmap must not be used.
			    bitmap.recycle();
			    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			    // copyPixelsToBuffer left the mapped buffer's position at the end, so it has to be
			    // rewound before reading back.
			    buffer.position(0);
			    bitmap.copyPixelsFromBuffer(buffer);
			    
			    channel.close();
			    file.close();
				
				// The average colour of the whole image decides the box and text colours further
				// down.
				int averagecolor = ImageUtil.averageColor(bitmap);
				
				//Canvas
				Canvas c = new Canvas(bitmap);
				
				if(androidversion) {
					try {
						txtraw=txtraw + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n";
					} catch (Exception e) {
					}
				}
				
				if(wifiip) {
					try {
						if(AppUtils.isWifiEnabled(ctx)) {
							String ipx = ctx.getString(R.string.no_ip);
							if(AppUtils.getWifiIpAddress(ctx)!=null)
								ipx=AppUtils.getWifiIpAddress(ctx).getHostAddress();
							txtraw=txtraw + ctx.getString(R.string.wifi) + ": " + ipx + "\n";
						} else {
							txtraw=txtraw + ctx.getString(R.string.wifi) + ": " + ctx.getString(R.string.no) + "\n";
						}
					} catch (Exception e) {
					}
				}
	            
				if(datetime) {
		            try {
		            	Calendar c_date = Calendar.getInstance();
		            	// Calendar.MONTH is zero-based, hence the +1. The parts are joined without
		            	// zero padding, so single-digit months, minutes and seconds appear as one
		            	// digit.
		            	txtraw=txtraw + c_date.get(Calendar.YEAR)+"-"+(c_date.get(Calendar.MONTH)+1)+"-"+c_date.get(Calendar.DAY_OF_MONTH)+" "+c_date.get(Calendar.HOUR_OF_DAY)+":"+c_date.get(Calendar.MINUTE)+":"+c_date.get(Calendar.SECOND)+"\n";
		            } catch (Exception e) {
		            }
				}
	            
				if(general) {
					try {
						// Adds three lines: model with manufacturer and device, the two
						// screen-size values joined by "x" with the display build, then CPU ABI
						// with board.
						int[] tmp_size = ScreenshotUtils.getScreenSize(ctx);
		            		            	
		            	txtraw=txtraw + Build.MODEL + " (" + Build.MANUFACTURER + "/" + Build.DEVICE + ")\n";
		            	txtraw=txtraw + tmp_size[0] + "x" + tmp_size[1] + " - " + Build.DISPLAY + "\n";
		            	txtraw=txtraw + Build.CPU_ABI + " - " + Build.BOARD + " \n";
		            	
		            } catch (Exception e) {
		            }
				}
				
				if(!customtxt.equals("")) {
					try {
						txtraw=txtraw + customtxt + "\n";
					} catch (Exception e) {
		            }
				}
				
				// Each section ends with a newline, and the last one is removed before the text is
				// split into lines.
				if(txtraw.length()>0) {
					try {
						txtraw = txtraw.substring(0, txtraw.length()-1);
					} catch (Exception e) {
		            }
				}
				
				//calculate the size of the text
				String[] txt1 = txtraw.split("\n");
				float width1 = 0;
				float height1 = 0;
				Paint tp = new Paint();
				tp.setStyle(Paint.Style.FILL);
				tp.setAntiAlias(true);
				tp.setDither(true);
				tp.setTypeface(Typeface. SANS_SERIF);
				try {
					// Text size is taken from a default TextView, which returns it in pixels. If
					// that fails, the Paint keeps its own default size.
					TextView textView = new TextView(ctx);
					tp.setTextSize(textView.getTextSize());
				} catch (Exception e) {
				}
				
				Paint boxPaint = new Paint();
				
				// When the average colour's distance to black exceeds its distance to white, the
				// box is black at alpha 180 with white text. Otherwise the box is white at alpha
				// 180 with black text.
				if(ImageUtil.colorDistance(averagecolor, Color.BLACK) > ImageUtil.colorDistance(averagecolor, Color.WHITE)) {
					//white text on a dark background
					boxPaint.setColor(Color.argb(180, 0, 0, 0));
					tp.setColor(Color.WHITE);
				} else {
					boxPaint.setColor(Color.argb(180, 255, 255, 255));
					tp.setColor(Color.BLACK);
				}
				
				// width1 and height1 become the largest bounds width and height over all lines, so
				// every line gets a slot of the same height.
				for(int i = 0; i < txt1.length; i++){
					Rect textBounds = new Rect();
					tp.getTextBounds(txt1[i], 0, txt1[i].length(), textBounds);
					if(textBounds.width()>width1)
						width1=textBounds.width();
					if(textBounds.height()>height1)
						height1=textBounds.height();
				}
				
				// Each line takes the tallest line's height plus 4 pixels. For 3 lines with
				// height1 = 20, totalHeight is 72. At rightbottom with width1 = 300 on a 1080x1920
				// image, that gives X = 770 and Y = 1838.
				float totalHeight = (4 + height1) * txt1.length;
				float lineHeight = height1 + 4;
								
				// Any location not listed keeps the 10, 10 default, the same as lefttop.
				float X = 10;
				float Y = 10;
				if(location.equals("rightbottom")) {
					X = bitmap.getWidth()-width1-10;
					Y = bitmap.getHeight()-totalHeight-10;
				} else if(location.equals("leftbottom")) {
					X = 10;
					Y = bitmap.getHeight()-totalHeight-10;
				} else if(location.equals("righttop")) {
					X = bitmap.getWidth()-width1-10;
					Y = 10;
				} else if(location.equals("lefttop")) {
					X = 10;
					Y = 10;
				} else if(location.equals("center")) {
					X = bitmap.getWidth()/2 - width1/2;
					Y = bitmap.getHeight()/2 - totalHeight/2;
				}
				
				float roundValue = 5;
				// The box reaches 5 pixels beyond the text block on every side, with corners of
				// radius 5.
				c.drawRoundRect(new RectF(X-5, Y-5, width1+X+5, totalHeight+Y+5), roundValue, roundValue, boxPaint);
	            
				
				//draw each line below the previous one
		        for(int i = 0; i < txt1.length; i++){
		        	// drawText places the baseline at its y argument, so height1 is added to draw
		        	// each line within its slot rather than above it.
		        	c.drawText(txt1[i], X, Y + height1, tp);
		        	Y=Y+lineHeight;
		        }
				
			} catch (Exception e) {
			}
		} catch (Exception e) {}
		return bitmap;
	}
	
	/**
	 * Swaps two colour channels of every pixel for the values "r-g", "g-b" or "b-r"; an empty
	 * value returns the input unchanged. Any other non-empty value still rebuilds the bitmap as
	 * ARGB_8888, without swapping. Example: 0xFF112233 with "r-g" becomes 0xFF221133.
	 */
	public static Bitmap swapColorChannels(Bitmap bitmap, String sett_screenshot_switchcolors) {
		try {
			if(!sett_screenshot_switchcolors.equals("")) {				
				//Get the source image's width and height
		        int width = bitmap.getWidth();
		        int height = bitmap.getHeight();
		        int[] pixels = new int[width * height];
		        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		 
		        // Each pixel is handled on its own, so walking the array downward gives the same
		        // result as walking it upward.
		        for(int i = pixels.length - 1; i >= 0; i--) 
		        {
		            final int alpha = (pixels[i] >> 24) & 0xff;
		            int red = pixels[i] >> 16 & 0xff;
		            int green = pixels[i] >> 8 & 0xff;
		            int blue = pixels[i] & 0xff;
		 
		            if(sett_screenshot_switchcolors.equals("r-g")) {
		            	int red2 = red;
		            	red = green;
		            	green = red2;
		            } else if(sett_screenshot_switchcolors.equals("g-b")) {
		            	int green2 = green;
		            	green = blue;
		            	blue = green2;
		            } else if(sett_screenshot_switchcolors.equals("b-r")) {
		            	int blue2 = blue;
		            	blue = red;
		            	red = blue2;
		            }
		            
		            // Alpha is kept as read. Each 0 to 255 value is shifted back into its own byte
		            // of the packed ARGB int.
		            pixels[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
		        }
		        
		        //Set the rgb pixels
		        bitmap = Bitmap.createBitmap(pixels, 0, bitmap.getWidth(), bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			}
		} catch (Exception e) {}
		return bitmap;
	}
	
	/**
	 * Applies the enabled effects to each pixel in one fixed order: sepia, alien, infrared,
	 * invert, posterize, solarize, gray tint, grayscale, then black and white. Each effect works
	 * on the output of the earlier ones, so invert followed by grayscale gives the gray of the
	 * inverted channels. Returns the input when no effect is enabled or on failure.
	 */
	public static Bitmap applyColorEffects(Bitmap bitmap, boolean sett_screenshot_effects_grayscale, boolean sett_screenshot_effects_sepia, boolean sett_screenshot_effects_blackandwhite, boolean sett_screenshot_effects_alien, boolean sett_screenshot_effects_graytint, boolean sett_screenshot_effects_infrared, boolean sett_screenshot_effects_invert, boolean sett_screenshot_effects_posterize, boolean sett_screenshot_effects_solarize) {
		try {
			if(sett_screenshot_effects_grayscale || sett_screenshot_effects_sepia || sett_screenshot_effects_blackandwhite || sett_screenshot_effects_alien || sett_screenshot_effects_graytint || sett_screenshot_effects_infrared || sett_screenshot_effects_invert || sett_screenshot_effects_posterize || sett_screenshot_effects_solarize) {
				int numColors = 3; 
				int gray;
				
				// Generate the color table lookup
				int[] scaleGrayLevels = new int[256];

				for (int i=0; i<256; i++){
					// Posterize table with 3 levels: 0 to 85 map to 0, 86 to 170 map to 127, and
					// 171 to 255 map to 255. For example, i = 86 gives 86*3/256 = 1, then 1*255/2
					// = 127.
					scaleGrayLevels[i] = ((i*numColors / 256)) * 255 / (numColors-1);
				}

			    //Get the source image's width and height
			    int width = bitmap.getWidth();
			    int height = bitmap.getHeight();
			    int[] pixels = new int[width * height];
			    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

			    for(int i = pixels.length - 1; i >= 0; i--) 
			    {
			        int alpha = (pixels[i] >> 24) & 0xff;
			        int red = pixels[i] >> 16 & 0xff;
			        int green = pixels[i] >> 8 & 0xff;
			        int blue = pixels[i] & 0xff;

			        // The red and green sepia weights sum above 1, so bright pixels overflow and
			        // are clamped. White gives 344, 306 and 238, which clamp to 255, 255 and 238.
			        if(sett_screenshot_effects_sepia) {
				        // Calculate red, green, blue
				        int sred = (int)(0.393 * red + 0.769 * green + 0.189 * blue);
				        int sgreen = (int)(0.349 * red + 0.686 * green + 0.168 * blue);
				        int sblue = (int)(0.272 * red + 0.534 * green + 0.131 * blue);
	
				        // Check boundries
				        red = clampColor(sred);
				        green = clampColor(sgreen);
				        blue = clampColor(sblue);
			        }
			        
			        // Alien multiplies the channels by 3, 2 and 4, so 100, 100, 100 becomes 255,
			        // 200, 255.
			        if(sett_screenshot_effects_alien) {
			        	red = clampColor(red*3);
			        	green = clampColor(green*2);
			        	blue = clampColor(blue*4);
			        }
			        
			        // Infrared triples red only; the other clamps leave in-range values unchanged.
			        if(sett_screenshot_effects_infrared) {
			        	alpha = clampColor(alpha);
			        	red = clampColor(red*3);
			        	green = clampColor(green);
			        	blue = clampColor(blue);
			        }
			        
			        if(sett_screenshot_effects_invert) {
			        	alpha = clampColor(alpha);
			        	red = clampColor(255-red);
			        	green = clampColor(255-green);
			        	blue = clampColor(255-blue);
			        }
			        
			        // The table indices stay in range because the channels start masked to 0..255
			        // and every earlier step clamps them to that range.
			        if(sett_screenshot_effects_posterize) {
			        	red = clampColor(scaleGrayLevels[red]);
			        	green = clampColor(scaleGrayLevels[green]);
			        	blue = clampColor(scaleGrayLevels[blue]);
			        }
			        
			        if(sett_screenshot_effects_solarize) {
			             // Solarize inverts only the channels at or below 127. For example, 100
			             // becomes 155 while 200 stays 200.
			             if (red <= 127) red = clampColor( 255 - red);
			             if (green <= 127) green = clampColor( 255 - green);
			             if (blue <= 127) blue = clampColor( 255 - blue);
			        }
			        
			        if(sett_screenshot_effects_graytint) {
			                // Gray tint averages each channel with 255, moving it halfway to
			                // white: 0 becomes 127 and 200 becomes 227.
			                red += 255;
			                red /= 2;
			                red = clampColor(red);
			                
			                green += 255;
			                green /= 2;
			                green = clampColor(green);

			                blue += 255;
			                blue /= 2;
			                blue = clampColor(blue);
			        }
			        
			        if(sett_screenshot_effects_grayscale) {
			        	// Grayscale uses the plain mean of the three channels, so 30, 60, 90 gives
			        	// 60.
			        	gray = (int)((red + green + blue) / 3.0);
			        	red = gray;
			        	green = gray;
			        	blue = gray;
			        }
			        
			        if(sett_screenshot_effects_blackandwhite) {
			        	// Black and white thresholds the integer mean: above 127 becomes 255,
			        	// otherwise 0. A mean of exactly 127 therefore gives black.
			        	if ((red + green + blue)/3 > 127) gray = 255;
			            else gray = 0;
			        	
			        	red = gray;
			        	green = gray;
			        	blue = gray;
			        	
			        	alpha = clampColor(alpha);
			        	red = clampColor(red);
			        	green = clampColor(green);
			        	blue = clampColor(blue);
			        }
			        
			        pixels[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
			    }
			    
			    //Set the rgb pixels
			    bitmap = Bitmap.createBitmap(pixels, 0, bitmap.getWidth(), bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    		} 
		} catch (Exception e) {}
	    return bitmap;
	}
	
	/**
	 * Clamps a value into the 0..255 channel range, so 344 gives 255 and -5 gives 0.
	 */
	private static int clampColor(int color) {
        if (color > 255) {
            color = 255;
        } else if (color < 0) {
            color = 0;
        }
        return color;
    }
	
	/**
	 * Rotates by sett_screenshot_rotate degrees, mirrors and optionally crops in a single
	 * createBitmap call, and returns the input as is when there is nothing to do. Mirroring is
	 * pre-concatenated, so it acts on the source pixels before the rotation. A crop rectangle is
	 * in source coordinates, and the matrix is applied to the cropped region. Any failure,
	 * including a crop array that is null or reaches past the edges, returns the input unchanged,
	 * without rotation or mirroring.
	 */
	public static Bitmap transformBitmap(Bitmap myBitmapRotated, int sett_screenshot_rotate, boolean sett_screenshot_mirror_horizontal, boolean sett_screenshot_mirror_vertical, boolean sett_screenshot_crop_enable, int[] sett_screenshot_crop_position) {
		if(sett_screenshot_rotate!=0 || sett_screenshot_mirror_horizontal || sett_screenshot_mirror_vertical || sett_screenshot_crop_enable) {
			try {
    			//rotate
				Matrix mat = new Matrix();
	            if(sett_screenshot_rotate!=0)
	            	mat.postRotate(sett_screenshot_rotate);
	            
	            // Both flags together scale by -1, -1, which turns the source by 180 degrees.
	            if(sett_screenshot_mirror_horizontal==true && sett_screenshot_mirror_vertical==true) {
	            	mat.preScale(-1, -1);
	            } else if (sett_screenshot_mirror_horizontal==true) {
	            	mat.preScale(-1, 1);
	            } else if (sett_screenshot_mirror_vertical==true) {
	            	mat.preScale(1, -1);
	            }
	            
	            if(sett_screenshot_crop_enable==true) {
	            	try {
	            		myBitmapRotated = Bitmap.createBitmap(myBitmapRotated, sett_screenshot_crop_position[0], sett_screenshot_crop_position[1], sett_screenshot_crop_position[2], sett_screenshot_crop_position[3], mat, true);
	            	} catch (Exception e) {
	            	}
	            } else {
	            	// Transforms the whole bitmap. A 90 or -90 rotation swaps the sides, so
	            	// 1080x1920 becomes 1920x1080.
	            	myBitmapRotated = Bitmap.createBitmap(myBitmapRotated, 0, 0, myBitmapRotated.getWidth(), myBitmapRotated.getHeight(), mat, true);
	            }
			} catch (Exception e) {
			} catch (Error e) {
				
			}
		}
		return myBitmapRotated;
	}
}
