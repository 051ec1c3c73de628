/*
 * Static helpers for a screen capture app: resolving and creating the output folder and its temp
 * and auto subfolders, building unique time-stamped file names, copying files, reading image
 * dimensions, finding the newest image in a folder, measuring the display and fitting text into a
 * box. One integer counter is kept as a serialized Integer in five dot-named files across external
 * storage. getMaxFileCounter takes the largest copy, and describeFolderCounts lists the copies
 * that fall behind it. Most methods catch exceptions and return a default instead of throwing.
 */
package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public final class ScreenshotUtils {

	/**
	 * Returns e.g. "dcim(3),pictures(0)" when those copies read 3 and 0 and the highest reads 5,
	 * or an empty string when all copies match; the same files are read again inside
	 * getMaxFileCounter.
	 */
	public static String describeFolderCounts(Context ctx) {
		String counters = "";
		try {
			int savedfolder_counter = 0;
			int screenshotnow_counter = 0;
			int dcim_counter = 0;
			int pictures_counter = 0;
			int ringtones_counter = 0;
			
			// getScreenshotDir ends with a slash, so the counter file lands inside that folder; a
			// missing or unreadable file counts as 0.
			savedfolder_counter = readCounterFile(getScreenshotDir(ctx, new Prefs(ctx)) + ".tmpsu");
			screenshotnow_counter = readCounterFile(Environment.getExternalStorageDirectory() + "/screenshotnow/.tmpsu");
			dcim_counter = readCounterFile(Environment.getExternalStorageDirectory() + "/DCIM/.dbsu");
			pictures_counter = readCounterFile(Environment.getExternalStorageDirectory() + "/Pictures/.datasu");
			ringtones_counter = readCounterFile(Environment.getExternalStorageDirectory() + "/Ringtones/.handlersu");

			int gr_counter = getMaxFileCounter(ctx);
			if (savedfolder_counter<gr_counter) {
				counters += "savedfolder(" + savedfolder_counter + "),";
			}
			if (screenshotnow_counter<gr_counter) {
				counters += "screenshotnow(" + screenshotnow_counter + "),";
			}
			if (dcim_counter<gr_counter) {
				counters += "dcim(" + dcim_counter + "),";
			}
			if (pictures_counter<gr_counter) {
				counters += "pictures(" + pictures_counter + "),";
			}
			if (ringtones_counter<gr_counter) {
				counters += "ringtones(" + ringtones_counter + "),";
			}
			if (counters.length()>1) {
				counters = counters.substring(0, counters.length()-1);
			}
		} catch (Exception e) {
		}
		return counters;
	}

	/**
	 * Largest of the five counter copies, starting from 0, so missing files and negative values
	 * never raise it; returns 0 if nothing can be read.
	 */
	public static int getMaxFileCounter(Context ctx) {
		int maxnumber = 0;
		try {
			//get the highest counter
			int savedfolder_counter = 0;
			int screenshotnow_counter = 0;
			int dcim_counter = 0;
			int pictures_counter = 0;
			int ringtones_counter = 0;
			
			savedfolder_counter = readCounterFile(getScreenshotDir(ctx, new Prefs(ctx)) + ".tmpsu");
			screenshotnow_counter = readCounterFile(Environment.getExternalStorageDirectory() + "/screenshotnow/.tmpsu");
			dcim_counter = readCounterFile(Environment.getExternalStorageDirectory() + "/DCIM/.dbsu");
			pictures_counter = readCounterFile(Environment.getExternalStorageDirectory() + "/Pictures/.datasu");
			ringtones_counter = readCounterFile(Environment.getExternalStorageDirectory() + "/Ringtones/.handlersu");
	
			int gr_counter = 0;
			if (savedfolder_counter>gr_counter) { gr_counter=savedfolder_counter; }
			if (screenshotnow_counter>gr_counter) { gr_counter=screenshotnow_counter; }
			if (dcim_counter>gr_counter) { gr_counter=dcim_counter; }
			if (pictures_counter>gr_counter) { gr_counter=pictures_counter; }
			if (ringtones_counter>gr_counter) { gr_counter=ringtones_counter; }
	
			maxnumber = gr_counter;
		} catch (Exception e) {
		}
		return maxnumber;
	}

	/**
	 * Reads the current value (0 if the file is missing or unreadable), adds one and overwrites
	 * the file with the new serialized Integer. Only the named file changes, and a failed write is
	 * ignored, leaving the stored value as it was.
	 */
	@SuppressLint("UseValueOf")
	public static void incrementCounterFile(String filename) {
        Integer savedcount = 0;
		savedcount = readCounterFile(filename);
		savedcount++;
		try {
			ObjectOutput out = new ObjectOutputStream(new FileOutputStream(filename));
			Integer obj = new Integer(savedcount);
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Expects the file to hold one Java-serialized Integer as written by incrementCounterFile; a
	 * missing file, a stream error or a different object type all yield 0.
	 */
	private static int readCounterFile(String filename) {
        Integer savedcount = 0;
		try {
			File file = new File(filename);
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
			savedcount = (Integer) ois.readObject();
			ois.close();
		} catch (Exception e) {
		}
		return savedcount;
	}

	/**
	 * The first width test uses the Paint's default size. After that the size grows by one per
	 * pass, and the first size whose text bounds reach height or width is returned; for a
	 * 20-pixel-high box the loop stops once the bounds are 20 pixels tall. If the text already
	 * measures at least width before the loop, 0 is returned.
	 */
	public static int fitTextSize(String text, int width, int height) {
	    int textSize = 0; 
	    Paint textPaint = new Paint();
		try {
		    while(textPaint.measureText(text) < width) {
		        textSize++;
		        textPaint.setTextSize(textSize); 
		        
		        Rect bounds = new Rect();
		        textPaint.getTextBounds(text, 0, text.length(), bounds);

		        if(bounds.height() >= height || bounds.width() >= width){
		        	return textSize;
		        }

		    }
		} catch (Exception e) {
		}
		
		return textSize;
	}
	
	
	/**
	 * Returns {width, height} in pixels from three sources, moving on only while either side is
	 * under 10: getRealSize on API 17 and later, then getRawWidth and getRawHeight found by
	 * reflection, then plain getWidth and getHeight. A missing reflective method throws and is
	 * caught.
	 */
	@SuppressLint("NewApi")
	public static int[] getScreenSize(Context context) {
		int width = 0;
		int height = 0;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 17) {
			try {
				final Point p = new Point();
				display.getRealSize(p);
				width = p.x;
				height = p.y;
			} catch (Exception e1) {
				width = 0;
				height = 0;
			}
		}
		if (width<10 || height<10) {
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");

				width = (Integer) mGetRawW.invoke(display);
				height = (Integer) mGetRawH.invoke(display);
			} catch (Exception e) {
			}
		}
		if (width<10 || height<10) {
			try {
				width = display.getWidth();
				height = display.getHeight();
			} catch (Exception e) {
			}
		}
		
		int[] ret = {width, height};
		return ret;
	}

	/**
	 * The default is screenshotultimate under external storage, created if missing; on API 19 and
	 * later, if it is not writable, the app's own Pictures/Screenshots folder is used. A stored
	 * sett_ssdir preference overrides that default and is created too. A trailing slash is added
	 * so callers append names directly.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public static String getScreenshotDir(Context context, Prefs prefs) {
		String folder = "";
		try {
			String basefolder = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (!basefolder.endsWith("/")) basefolder += "/";
			
			//primary folder
			File fldpri = new File(basefolder + "screenshotultimate/");
			try {
				if (!fldpri.exists())
					fldpri.mkdirs();
			} catch (Exception e1) {
			} catch (Error e) {
			}
			folder = fldpri.getAbsolutePath();
			
		} catch (Exception e) {
		} catch (Error er) {
		}

		//android 4.4
		try {
			// If the first block failed, folder is empty, new File("") is not writable, and this
			// fallback runs too.
			if (Build.VERSION.SDK_INT >= 19 && !(new File(folder)).canWrite()) {
				File fldpri = null;
				try {
					fldpri = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				} catch (Exception e2) {
				} catch (Error e) {
				}
				if (fldpri==null) {
					fldpri = context.getFilesDir();
					fldpri = new File(fldpri, Environment.DIRECTORY_PICTURES);
				}
				
				File fldsec = new File(fldpri, "Screenshots");
				try {
					if (!fldsec.exists())
						fldsec.mkdirs();
				} catch (Exception e2) {
				} catch (Error e) {
				}
				folder = fldsec.getAbsolutePath();
			}
		} catch (Exception e) {
		} catch (Error er) {
		}

		String screenshotDir = "";
		try {
			screenshotDir = prefs.getString("sett_ssdir", folder);
			File folder2 = new File(screenshotDir);
			if (!folder2.exists())
			    folder2.mkdirs();
		} catch (Exception e) {
			screenshotDir = folder;
		}
		try {
			if (!screenshotDir.endsWith("/")) screenshotDir += "/";
		} catch (Exception e) {
		} catch (Error er) {
		}
		return screenshotDir;
	}

	/**
	 * Subfolder temp/ of the screenshot folder, created if missing; the path is returned even when
	 * mkdirs fails.
	 */
	public static String getTempDir(Context context, Prefs prefs) {
		String folder = "";
		try {
			folder = getScreenshotDir(context, prefs) + "temp/";
			File folder2 = new File(folder);
			if (!folder2.exists())
			    folder2.mkdirs();
		} catch (Exception e) {
		}
		return folder;
	}

	public static String getAutoDir(Context context, Prefs prefs) {
		String folder = "";
		try {
			folder = getScreenshotDir(context, prefs) + "auto/";
			File folder2 = new File(folder);
			if (!folder2.exists())
			    folder2.mkdirs();
		} catch (Exception e) {
		}
		return folder;
	}

	/**
	 * Sorts the folder's entries newest first by lastModified and returns the first whose name
	 * ends in .png, .jpg or .jpeg (case-sensitive). A path that is not a readable directory makes
	 * listFiles return null; the exception is caught and an empty string returned, as when no
	 * image matches.
	 */
	public static String getLatestImagePath(String mDir) {

		String searchpath = "";
		try {
			
			File f = new File(mDir);
			File[] files=f.listFiles();
	        Arrays.sort(files, new Comparator() {
	            public int compare(Object o1, Object o2) {
	
	                if (((File)o1).lastModified() > ((File)o2).lastModified()) {
	                    return -1;
	                } else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
	                    return +1;
	                } else {
	                    return 0;
	                }
	            }

	        });
	        
	        if (files.length>0) {
				for (int i=0; i<files.length; i++) {
					String NewFilename = files[i].getName();
					if (NewFilename.endsWith(".png") || NewFilename.endsWith(".jpg") || NewFilename.endsWith(".jpeg")) {
						searchpath = files[i].getAbsolutePath();
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		
		return searchpath;
	}
	
	/**
	 * inJustDecodeBounds reads only the header, so no pixel memory is allocated. BitmapFactory
	 * sets outWidth and outHeight to -1 when it cannot decode the file, and a file that cannot be
	 * opened leaves {0, 0}.
	 */
	public static int[] getImageSize(String path) {
    	int[] widthHeightBitmap = new int[] { 0 , 0 };
    	
	    InputStream inputstream = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
	    	inputstream = new FileInputStream(new File(path));
		    BitmapFactory.decodeStream(inputstream, null, o);
		    
			widthHeightBitmap[0] = o.outWidth;
			widthHeightBitmap[1] = o.outHeight;
		} catch (Exception e1) {
		}
		if (inputstream!=null) { try { inputstream.close(); } catch (Exception e) { } }
    	
		return widthHeightBitmap;
	}

	/**
	 * Fills the sett_ssfilename template. Time fields are zero-padded (hour 9 becomes 09, day of
	 * year 7 becomes 007), and MONTH gets +1 because Calendar counts months from 0. The extension
	 * is .jpg only when sett_imageformat is exactly jpg, otherwise .png. An exception midway
	 * returns the partly filled template without an extension.
	 */
	public static String buildFileName(Prefs prefs, String folder) {
		String screenshot_filename = prefs.getString("sett_ssfilename", "%year%_%month%_%day%_%hour%.%minute%.%second%");
		try {
			Calendar now = Calendar.getInstance();
			screenshot_filename = screenshot_filename.replace("%year%", AppUtils.padLeft(now.get(Calendar.YEAR) + "", "0", 4));
			screenshot_filename = screenshot_filename.replace("%month%", AppUtils.padLeft((now.get(Calendar.MONTH)+1) + "", "0", 2));
			screenshot_filename = screenshot_filename.replace("%day%", AppUtils.padLeft(now.get(Calendar.DAY_OF_MONTH) + "", "0", 2));
			screenshot_filename = screenshot_filename.replace("%hour%", AppUtils.padLeft(now.get(Calendar.HOUR_OF_DAY) + "", "0", 2));
			screenshot_filename = screenshot_filename.replace("%minute%", AppUtils.padLeft(now.get(Calendar.MINUTE) + "", "0", 2));
			screenshot_filename = screenshot_filename.replace("%second%", AppUtils.padLeft(now.get(Calendar.SECOND) + "", "0", 2));
			screenshot_filename = screenshot_filename.replace("%dayofyear%", AppUtils.padLeft(now.get(Calendar.DAY_OF_YEAR) + "", "0", 3));
			screenshot_filename = screenshot_filename.replace("%millisecond%", AppUtils.padLeft(now.get(Calendar.MILLISECOND) + "", "0", 3));
			screenshot_filename = screenshot_filename.replace("%weekofyear%", AppUtils.padLeft(now.get(Calendar.WEEK_OF_YEAR) + "", "0", 2));

			// The counter is advanced and saved on every call, even when the template has no
			// %incrementalcounter%.
			int incremental_counter = prefs.getInt("sett_incrementalcounter", 0);
			incremental_counter++;
			prefs.setInt("sett_incrementalcounter", incremental_counter);
			screenshot_filename = screenshot_filename.replace("%incrementalcounter%", (incremental_counter) + "");

			String imageformat = prefs.getString("sett_imageformat", "png");
			String fileformat = ".png";
			if (imageformat.equals("jpg")) {
				fileformat = ".jpg";
			}

			//check if that screenshot exists, if so, add something
			String def_screenshot_filename = screenshot_filename;
			File screenshotFile = new File(folder + screenshot_filename + fileformat);
			int counter = 1;
			// On a clash a number is appended before the extension: if name.png exists, name1.png
			// is tried, then name2.png, and so on; folder must end with a slash.
			while (screenshotFile.exists()) {
				screenshot_filename = def_screenshot_filename + counter;
				screenshotFile = new File(folder + screenshot_filename + fileformat);
				counter++;
			}
			
			screenshot_filename = screenshot_filename + fileformat;
		} catch (Exception e) {
		}
		return screenshot_filename;
	}

	/**
	 * Deletes any existing target, copies in 4096-byte chunks until read returns -1, then flushes,
	 * syncs the descriptor to storage and closes both streams. Failures end the copy silently and
	 * can leave a partial target.
	 */
	public static void copyFile(String infile, String outfile) {
		try {
			File file1 = new File(infile);
			File file2 = new File(outfile);
			
			if (file2.exists()) file2.delete();

			InputStream is = new FileInputStream(file1);
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(file2);
				byte[] buf = new byte[4096];
				while (true) {
				    int len = is.read(buf);
				    if (len < 0) break;
				    
				    os.write(buf, 0, len);
				}
			} finally {
				// If the output could not be opened, os is null; each cleanup call then throws
				// separately and is caught, so the input stream is still closed.
				try { os.flush(); } catch (Exception e) {}
				try { os.getFD().sync(); } catch (Exception e) { }
				try { os.close(); } catch (Exception e) {}
				try { is.close(); } catch (Exception e) {}
			}
		} catch (Exception e) {
		}
	}

}
