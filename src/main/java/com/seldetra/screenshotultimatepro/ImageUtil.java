package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtil {

	//Returns the distance between two RGB ints
	public static double colorDistance(int color1, int color2) { int red1 = (color1 >> 16) & 0xFF;
	  int red2 = (color2 >> 16) & 0xFF;
	  int green1 = (color1 >> 8) & 0xFF;
	  int green2 = (color2 >> 8) & 0xFF;
	  int blue1 = (color1 >> 0) & 0xFF;
	  int blue2 = (color2 >> 0) & 0xFF;
	  return Math.sqrt(Math.pow((red2-red1),2) + Math.pow((green2-green1),2) + Math.pow((blue2-blue1),2));
	}

	// Averages all pixel data in image into one RGB int
	public static int averageColor(Bitmap bitmap) {
		int r = 0;
		int g = 0;
		int b = 0; 

		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		int n = 0; 
		int pixel;
		for (int i = 0; i < height; i++) {
		    for (int j = 0; j < width; j++) {
		        pixel = bitmap.getPixel(j,i); 
		        r += Color.red(pixel); 
		        g += Color.green(pixel); 
		        b += Color.blue(pixel); 
		        n++;
		    }
		} 
		// Alpha is dropped, so the result is always opaque.
		return Color.rgb(r/n, g/n, b/n);
	}

	/**
	 * Any type other than "jpg" (case-insensitive) is saved as PNG, which ignores the quality
	 * value. Returns the absolute path of the written file.
	 */
	public static String saveBitmap (Context context, Bitmap out_bmp, String out_type, String out_path, String out_name) throws Exception {

        File dir = new File(out_path);
        File file = new File(dir, out_name);

        FileOutputStream ostream = null;
        try {
            try {
                dir.mkdirs();
            } catch (Exception e) {

            }
            try {
                file.createNewFile();
            } catch (Exception e) {

            }
            // If the stream cannot be opened, ostream stays null. The flush and close in the finally
            // fail quietly, and the rethrown error still reports the real cause.
            ostream = new FileOutputStream(file);
            
            int imgqual = 100;
        	try {
        		// Defaults to 100 when the preference cannot be read. Bitmap.compress expects
        		// 0..100.
        		imgqual = (new Prefs(context)).getInt("sett_imagequality", 100);
        	}
        	catch (Exception e) { }

            // A null out_type throws NullPointerException here, outside the IOException handler;
            // the stream is still closed. An image that cannot be written counts as an IOException.
            if(out_type.compareToIgnoreCase("jpg")==0){
            	if (!out_bmp.compress(Bitmap.CompressFormat.JPEG, imgqual, ostream)) throw new IOException("the image could not be encoded");
            } else {
            	if (!out_bmp.compress(Bitmap.CompressFormat.PNG, imgqual, ostream)) throw new IOException("the image could not be encoded");
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(String.format(context.getString(R.string.error) + ": Failed to save image to '%s' - Reason: %s", file.getAbsolutePath(), e.getMessage()), e);
        } finally {
            try {
                ostream.flush();
            } catch (Exception e11) {
            }
            try {
                ostream.close();
            } catch (Exception e11) {

            }
        }

        return file.getAbsolutePath();
    }

}
