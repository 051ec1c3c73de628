/*
 * Static helpers for file and stream I/O and for showing sizes; they keep no state and do not call
 * one another. Most of them catch their own exceptions and return a fallback value instead of
 * throwing. The reading helpers return the whole content in memory, as a byte array or a String.
 * readStreamFully declares its exceptions and leaves closing the stream to its caller.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {
	/**
	 * Any exception from building the File or checking it, such as one from a null path, is
	 * swallowed and reported as false.
	 */
	public static boolean fileExists(final String path) {
		boolean rc = false;
		try {
			final File file = new File(path);
			rc = file.exists();
		} catch (Exception e) {
		}
		return rc;
	}

	/**
	 * Sizes the buffer from file.length() and fills it with one read call, returning null on any
	 * failure. A missing file reports length 0, so opening the stream then throws and null comes
	 * back.
	 */
	static public byte[] readFileBytes(final String path) {
		byte[] data;
		FileInputStream fis = null;
		try {
			File file = new File(path);
			data = new byte[(int) file.length()];
			fis = new FileInputStream(file);
			fis.read(data);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				// Closing in finally releases the stream on both the success path and the
				// null-return path.
				if (fis != null) fis.close();
			} catch (Exception e) {
			}
		}
		return data;
	}

	// deletes the files below a directory (the directories themselves stay); returns true only for a single file
	static public boolean deleteRecursively(final File f) {
		boolean rc = false;
		try {
			// Each child of a directory is handled by a recursive call whose result is ignored, so
			// a directory argument always returns false, and null returns false too.
			if(f!=null && f.isDirectory()) {
				String list[] = f.list();
			    for(int i = 0; i < list.length; i++) {
			    	if(list[i]!=".." && list[i]!=".") {
				        File entry = new File(f, list[i]);
				        	deleteRecursively(entry);
			    	
				    }
			    }
			} else if(f!=null && !f.isDirectory()) {
				try {
					f.delete();
				} catch (Exception e) {}
				// rc becomes true even when delete fails or throws, so the result reports that a
				// non-directory was reached, not that it was removed.
				rc = true;
			}
		} catch (Exception e) {}
	    return rc;
	}

	/**
	 * Picks the unit from the count of decimal digits in size2 (1–3 Byte(s), 4–6 KB, 7–9 MB, and
	 * so on) but divides by the matching power of 1024, then rounds up to two decimals. Example:
	 * 1500 has 4 digits, 1500/1024 = 1.4648, times 100 is 146.48, ceil gives 147, and the result
	 * is "1.47 KB". A size of 0 or below skips every branch and gives "0.0 " with an empty unit.
	 */
	public static String formatFileSize(final long size2) {
		String ret = "";
		double amount = 0.0;
		int size = 0;
		try {
			size = String.valueOf(size2).length();
		} catch (Exception e) {}
		String unit = "";
 		
	    if (size2 > 0) {
		    if (size < 4) {
	    		//one to three numbers (bytes)
		    	try {
		    		amount = Math.abs((double) size2);
		    		unit = "Byte(s)";
		    	} catch (Exception e) {}
		    } else if(size>=4 && size<=6) {
		    	//4-6 (kb)
		    	try {
		    		amount = Math.abs(size2 / 1024.0);
		    		unit = "KB";
		    	} catch (Exception e) {}
		    } else if(size>=7 && size<=9) {
		    	//7-9 (mb)
		    	try {
		    		// Seven digits can still be under one binary megabyte: 1,000,000 gives 0.9536,
		    		// which rounds up to "0.96 MB".
		    		amount = Math.abs(size2 / 1048576.0);
		    		unit = "MB";
		    	} catch (Exception e) {}
		    } else if(size>=10 && size<=12) {
		    	//10-12 (gb)
		    	try {
		    		amount = Math.abs(size2 / 1073741824.0);
		    		unit = "GB";
		    	} catch (Exception e) {}
		    } else if(size>=13 && size<=15) {
		    	//13-15 (tb)
		    	try {
		    		amount = Math.abs(size2 / 1099511627776.0);
		    		unit = "TB";
		    	} catch (Exception e) {}
		    } else if(size>=16 && size<=18) {
		    	//16-18 (pb)
		    	try {
		    		amount = Math.abs(size2 / 1125899906842624.0);
		    		unit = "PB";
		    	} catch (Exception e) {}
		    } else if(size>=19 && size<=21) {
		    	//19-21 (eb)
		    	try {
		    		amount = Math.abs(size2 / 1152921504606846976.0);
		    		unit = "EB";
		    	} catch (Exception e) {}
		    } else if(size>=22 && size<=24) {
		    	//22-24 (zb)
		    	try {
		    		amount = Math.abs(size2 / 1180591620717411303424.0);
		    		unit = "ZB";
		    	} catch (Exception e) {}
		    } else if(size>=25 && size<=27) {
		    	//25-27 (yb)
		    	try {
		    		amount = Math.abs(size2 / 1208925819614629174706176.0);
		    		unit = "YB";
		    	} catch (Exception e) {}
		    } else if(size>=28 && size<=30) {
		    	//28-30 (bb)
		    	try {
		    		amount = Math.abs(size2 / 1237940039285380274899124224.0);
		    		unit = "BB";
		    	} catch (Exception e) {}
		    } else if(size>=31) {
		    	//31 and more
		    	try {
		    		amount = Math.abs(size2 / 1073741824.0);
		    		unit = "GB";
		    	} catch (Exception e) {}
		    }
	    }
	    
	    // Scaling by 100 before ceil makes the rounding up happen at the second decimal.
	    amount = amount * 100;
	    try {
		    amount = Math.ceil(amount);
	    } catch (Exception e) {}
	    
	    amount = amount / 100;

	    // The number keeps Java's default double text, so a whole amount shows one decimal, e.g.
	    // "999.0 Byte(s)".
	    ret = String.valueOf(amount) + " " + unit;

	    return ret;
	}

	/**
	 * A missing file gives 0 here rather than an exception, following File.length().
	 */
	public static long fileLength(final String path) {
		return new File(path).length();
	}

	/**
	 * Reads 1024-byte chunks until read returns -1, then joins them into one array of exactly
	 * totalRead bytes. Example: a 2500-byte stream might arrive as chunks of 1024, 1024 and 452,
	 * copied to offsets 0, 1024 and 2048. A null stream fails at once with NullPointerException.
	 */
	public static byte[] readStreamFully(InputStream istr) throws Exception {
		if (istr == null) {
			throw new NullPointerException();
		}
		List<byte[]> barrs = new ArrayList<byte[]>();
		int totalRead = 0;
		byte[] buff = new byte[1024];
		int i;
		do {
			i = istr.read(buff);
			if (i == -1) {
				break;
			}
			// The chunk is copied at its actual length because buff is overwritten by the next
			// read.
			barrs.add(java.util.Arrays.copyOf(buff, i));
			totalRead += i;
		} while (true);
		byte[] bytes = new byte[totalRead];
		int offset = 0;
		for (int k = 0; k < barrs.size(); ++k) {
			byte[] barr = barrs.get(k);
			System.arraycopy(barr, 0, bytes, offset, barr.length);
			offset += barr.length;
		}
		return bytes;
	}
	
	/**
	 * Reads a raw resource line by line and rejoins the lines with the platform line separator, so
	 * line endings are normalized and non-empty text ends with a separator. On an IOException the
	 * result is the empty string, because s is assigned only after the loop completes.
	 */
	public static String readRawResourceText(Context ctx, int resourceId) {
		String s = "";
		StringBuilder body = null;
	    try {
			final InputStream inputStream = ctx.getResources().openRawResource(resourceId);
	        String nextLine;
	        body = new StringBuilder();
	        String newLine = System.getProperty("line.separator");
	        // The reader is closed in finally so the resource stream is released even when a read
	        // fails.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 8*1024);
			try {
		        while ((nextLine = reader.readLine()) != null) {
	    	        body.append(nextLine);
	        	    body.append(newLine);
		        }
			} finally {
		        reader.close();
			}
	        s = body.toString();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return s;
	}
}
