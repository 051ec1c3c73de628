package welretro.ScreenshotEverywhere;

public class ScreenshotLib {


/**
 * Calls fail with UnsatisfiedLinkError unless loadLibrary succeeded with the library path;
 * loadLibrary throws the load failure's cause.
 */
public static native int[] TakeScreenshot(String deviceFile, String outputFile);

public static void loadLibrary(String libraryPath) throws Exception {
	try {
		System.load(libraryPath);
	} catch ( Exception e ) {
		String s = "Exec: error D1, "+e.getMessage();
		throw new Exception(s);
	} catch (Error e) {
		String s = "Exec: error D2, "+e.getMessage();
		throw new Exception(s);
	}
}

}
