/*
 * Tries screenshot capture methods one after another on a worker thread until one returns "ok",
 * writes each attempt into the fragment's report fields, and stores the winning method, or a
 * fallback, in prefs. Each step is guarded by fragment.capturing and refreshes
 * fragment.lastActivityTime, which is the heartbeat that HangWatchTask polls. If the watcher
 * clears capturing, every remaining guarded step is skipped. The order of methods depends on root
 * state and on whether the API level is 15 or lower. Results reach the UI thread through the
 * upload, Ics, fail or done runnables, and capturing is cleared on the way out.
 */
package com.seldetra.screenshotultimatepro;

import android.os.Build;

import java.io.File;
import java.util.Date;

final class CaptureTask implements Runnable
{
    final MainFragment fragment;
    CaptureTask(MainFragment fragment) { this.fragment = fragment; }
    @Override
    public void run()
    {
        // Set only when a method returns "ok"; it later decides between the Ics runnable and the
        // fail runnable.
        boolean foundMethodsOK = false;

        try {
            // Each call returns an array whose first element is "ok" on success and whose second
            // element is logged as the error text. A null result stops every later method, since
            // each guard requires result != null.
            String result[] = null;
            String methodUsed = "";

            fragment.capturing = true;
            // Every refresh of lastActivityTime restarts HangWatchTask's 20000 ms idle count, so a
            // single call that blocks longer than that is treated as a hang.
            fragment.lastActivityTime = new Date().getTime();

            RootHelper.fixFramebufferPermissions(fragment.getActivity());
            // Refreshed right after the framebuffer permission call, so that call's time does not
            // count toward HangWatchTask's idle limit.
            fragment.lastActivityTime = new Date().getTime();

            // remove images if still exists
            try
            {
                // tempImagePath is the temp directory chosen in runStartupChecks, so the whole
                // directory is removed. A failure is ignored and probing goes on.
                FileUtils.deleteRecursively(new File(fragment.tempImagePath));
			}
            catch (Exception er) {}
            // Start of the timed span; together with captureEndTime it gives
            // ss_capturemethods_timetook in the report.
            fragment.captureStartTime = new Date().getTime();

            // capturing was just set, so this first method runs unless HangWatchTask cleared it
            // during the steps above.
            if (fragment.capturing) {
                // testedMethods gains one comma-terminated name per attempt. For example, an
                // unrooted device on API 16 where every method fails ends with
                // "noroot5,noroot4,root3,root11,noroot11,".
                fragment.testedMethods += "noroot5,";
                // Every attempt passes the same directory, file name and image format pref
                // (default png), so all methods aim at the same target file.
                result = ScreenshotProcessor.captureToFile(fragment.getActivity(), "noroot5", fragment.tempImagePath, fragment.tempImageName, fragment.prefs.getString("sett_imageformat", "png"));
                methodUsed = "noroot5";
            }



            fragment.lastActivityTime = new Date().getTime();
            // Rooted devices next try noroot6, root10 and noroot4, plus noroot1 on API 15 or
            // lower. Other devices try noroot1 (API 15 or lower) and then noroot4. Both branches
            // then share root3, root11 and noroot11.
            if (RootHelper.isDeviceRooted(fragment.getActivity())) {
                fragment.lastActivityTime = new Date().getTime();
                // The same pattern guards every fallback: it runs only while capturing, with a
                // non-null result that is not "ok". It first appends the previous method's error
                // to errorLog and then tries the next method.
                if (fragment.capturing && result != null && !result[0].equals("ok")) {
                    try {
                        // Each errorLog entry reads "method: message" followed by a blank line.
                        // The try swallows a result that has no second element.
                        fragment.errorLog += methodUsed + ": " + result[1] + "\n\n";
                    } catch (Exception er) { }
                    fragment.testedMethods += "noroot6,";
                    result = ScreenshotProcessor.captureToFile(fragment.getActivity(), "noroot6", fragment.tempImagePath, fragment.tempImageName, fragment.prefs.getString("sett_imageformat", "png"));
                    methodUsed = "noroot6";
                }

                fragment.lastActivityTime = new Date().getTime();
                if (fragment.capturing && result != null && !result[0].equals("ok")) {
                    try {
                        fragment.errorLog += methodUsed + ": " + result[1] + "\n\n";
                    } catch (Exception er) { }
                    fragment.testedMethods += "root10,";
                    result = ScreenshotProcessor.captureToFile(fragment.getActivity(), "root10", fragment.tempImagePath, fragment.tempImageName, fragment.prefs.getString("sett_imageformat", "png"));
                    methodUsed = "root10";
                }

                fragment.lastActivityTime = new Date().getTime();
                if (fragment.capturing && result != null && !result[0].equals("ok")) {
                    try {
                        fragment.errorLog += methodUsed + ": " + result[1] + "\n\n";
                    } catch (Exception er) { }
                    fragment.testedMethods += "noroot4,";
                    result = ScreenshotProcessor.captureToFile(fragment.getActivity(), "noroot4", fragment.tempImagePath, fragment.tempImageName, fragment.prefs.getString("sett_imageformat", "png"));
                    methodUsed = "noroot4";
                }

                fragment.lastActivityTime = new Date().getTime();
                if (Build.VERSION.SDK_INT <= 15) {
                    if (fragment.capturing && result != null && !result[0].equals("ok")) {
                        try {
                            fragment.errorLog += methodUsed + ": " + result[1] + "\n\n";
                        } catch (Exception er) { }
                        fragment.testedMethods += "noroot1,";
                        result = ScreenshotProcessor.captureToFile(fragment.getActivity(), "noroot1", fragment.tempImagePath, fragment.tempImageName, fragment.prefs.getString("sett_imageformat", "png"));
                        methodUsed = "noroot1";
                    }

                    fragment.lastActivityTime = new Date().getTime();
                }
            } else {
                // In this branch noroot1 runs before noroot4, the reverse of the rooted order.
                if (Build.VERSION.SDK_INT <= 15) {
                    if (fragment.capturing && result != null && !result[0].equals("ok")) {
                        try {
                            fragment.errorLog += methodUsed + ": " + result[1] + "\n\n";
                        } catch (Exception er) { }
                        fragment.testedMethods += "noroot1,";
                        result = ScreenshotProcessor.captureToFile(fragment.getActivity(), "noroot1", fragment.tempImagePath, fragment.tempImageName, fragment.prefs.getString("sett_imageformat", "png"));
                        methodUsed = "noroot1";
                    }

                    fragment.lastActivityTime = new Date().getTime();
                }

                fragment.lastActivityTime = new Date().getTime();
                if (fragment.capturing && result != null && !result[0].equals("ok")) {
                    try {
                        fragment.errorLog += methodUsed + ": " + result[1] + "\n\n";
                    } catch (Exception er) { }
                    fragment.testedMethods += "noroot4,";
                    result = ScreenshotProcessor.captureToFile(fragment.getActivity(), "noroot4", fragment.tempImagePath, fragment.tempImageName, fragment.prefs.getString("sett_imageformat", "png"));
                    methodUsed = "noroot4";
                }

                fragment.lastActivityTime = new Date().getTime();
            }


            // From here the chain is shared by both branches, so the previous methodUsed may come
            // from either one.
            fragment.lastActivityTime = new Date().getTime();
            if (fragment.capturing && result != null && !result[0].equals("ok")) {
                try {
                    fragment.errorLog += methodUsed + ": " + result[1] + "\n\n";
                } catch (Exception er) { }
                fragment.testedMethods += "root3,";
                result = ScreenshotProcessor.captureToFile(fragment.getActivity(), "root3", fragment.tempImagePath, fragment.tempImageName, fragment.prefs.getString("sett_imageformat", "png"));
                methodUsed = "root3";
            }

            fragment.lastActivityTime = new Date().getTime();
            if (fragment.capturing && result != null && !result[0].equals("ok")) {
                try {
                    fragment.errorLog += methodUsed + ": " + result[1] + "\n\n";
                } catch (Exception er) { }
                fragment.testedMethods += "root11,";
                result = ScreenshotProcessor.captureToFile(fragment.getActivity(), "root11", fragment.tempImagePath, fragment.tempImageName, fragment.prefs.getString("sett_imageformat", "png"));
                methodUsed = "root11";
            }

            fragment.lastActivityTime = new Date().getTime();
            if (fragment.capturing && result != null && !result[0].equals("ok")) {
                try {
                    fragment.errorLog += methodUsed + ": " + result[1] + "\n\n";
                } catch (Exception er) { }
                fragment.testedMethods += "noroot11,";
                result = ScreenshotProcessor.captureToFile(fragment.getActivity(), "noroot11", fragment.tempImagePath, fragment.tempImageName, fragment.prefs.getString("sett_imageformat", "png"));
                methodUsed = "noroot11";
            }




            fragment.lastActivityTime = new Date().getTime();

            // Taken after every method has either run or been skipped.
            fragment.captureEndTime = new Date().getTime();
            // If HangWatchTask cleared capturing, prefs and the report are left untouched, and
            // only the done runnable fires further down.
            if (fragment.capturing) {
                if (result != null && result[0].equals("ok")) {
                    // In this task foundMethods gets either the winning method here or "builtin,"
                    // on failure with API 14 or newer.
                    fragment.foundMethods += methodUsed + ",";
                    foundMethodsOK = true;

                    // The successful method becomes the stored capture method. didtakessokint 2
                    // makes later runStartupChecks skip detection and lets the take button request
                    // a capture directly.
                    fragment.prefs.setString("sett_capturemethod_type", methodUsed);
                    fragment.prefs.setInt("didtakessokint", 2);
                } else {
                    try
                    {
                        if (Build.VERSION.SDK_INT >= 14)
                            fragment.foundMethods += "builtin,";
					} 
                    catch (Exception er) { }

                    try
                    {
                        // Logs the last method's error, which none of the fallback steps above has
                        // logged yet. The try also covers a null result.
                        fragment.errorLog += methodUsed + ": " + result[1] + "\n\n";
					}
                    catch (Exception er) { }

                    // On failure noroot3 is stored as the method, and didtakessokint 1 sends later
                    // starts to showCaptureMethodDialog instead of probing again.
                    fragment.prefs.setString("sett_capturemethod_type", "noroot3");
                    fragment.prefs.setInt("didtakessokint", 1);
                }

                fragment.lastActivityTime = new Date().getTime();
                if (fragment.capturing) {
                    // The report is sent for success and failure alike, but only while capturing
                    // is still true.
                    fragment.getActivity().runOnUiThread(new CaptureTaskUploadRunnable(this));
                }
            }
        } catch (Exception er) {
            // mark as not yet detected
            fragment.prefs.setInt("didtakessokint", 1);
        }

        // After an exception in the block above, foundMethodsOK is still false, so on API 14 or
        // newer the Ics message follows.
        try
        {
            if (fragment.capturing)
            {
                // On API 14 or newer with no working method, the folder listener is switched on
                // from this worker thread. A success, or a failure on older API levels, goes to
                // the fail runnable, whose showCaptureMethodDialog only calls notifyStartupDone
                // when didtakessokint is 2.
                if (foundMethodsOK == false && Build.VERSION.SDK_INT >= 14)
                {
                    fragment.enableFolderListener();
                    fragment.getActivity().runOnUiThread(new CaptureTaskIcsRunnable(this));
                }
                else
                    fragment.getActivity().runOnUiThread(new CaptureTaskFailRunnable(this));
            }

        }
        catch (Exception er)
        {
            // If posting fails, capturing is cleared so the block below posts the done runnable.
            fragment.lastActivityTime = new Date().getTime();
            fragment.capturing = false;
        }

        try
        {
            // After a normal run capturing is normally still true here, because the runnables
            // posted above clear it on the UI thread. The done runnable covers runs cut short by
            // HangWatchTask or by the exception above.
            if (fragment.capturing == false)
                fragment.getActivity().runOnUiThread(new CaptureTaskDoneRunnable(this));
        }
        catch (Exception er) {}

        try
        {

            fragment.lastActivityTime = new Date().getTime();
            // Final clear, so HangWatchTask's loop ends even when no UI runnable has run yet.
            fragment.capturing = false;

        }
        catch (Exception er) {}
    }
}
