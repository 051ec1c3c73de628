/*
 * Declares native methods that take a device name and pixel layout and return pixels or an info
 * string, plus their library loader.
 */
package net.prinebex.AndroSS;

public class AndroSSService {
	public static native int[] getFBPixels(int index, String devname, int width, int height, int bitsPerPixel, int stride, int[] channelOffsets, int[] channelSizes);

	public static native String getFBInfo(int index, String devname);

	public static void loadLibrary(String libraryPath) {
		try {
			// Load failures are caught and ignored, so a failed load shows up only later as
			// UnsatisfiedLinkError on the native calls.
			System.load(libraryPath);
		} catch (Exception e ) {
		} catch (Error e) {
		}
	}
}
