package com.androidscreenshotapp.app;

public class NativeScreenshoter {

/**
 * "width height bitsPerPixel" of the screen buffer.
 */
public static native String stringFromJNI();

/**
 * The screen pixels, width * height * bitsPerPixel / 8 bytes.
 */
public static native byte[] getScreenshotBuffer();

/**
 * 1 when the buffer can be read only as root.
 */
public static native int isRootRequired();

public static void loadLibrary(String libraryPath){
	try {
		System.load(libraryPath);
	} catch ( Exception e ) {
	} catch (Error e) {
	}
}

}
