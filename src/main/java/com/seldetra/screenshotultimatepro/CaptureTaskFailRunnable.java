/*
 * Ends capture detection on the UI thread: it clears capturing, closes the progress dialog and
 * lets showCaptureMethodDialog decide whether to ask about a capture method.
 */
package com.seldetra.screenshotultimatepro;

final class CaptureTaskFailRunnable implements Runnable
{
    final CaptureTask task;
    CaptureTaskFailRunnable(CaptureTask task) { this.task = task; }
    @Override
    public void run()
    {
        try
        {
            task.fragment.capturing = false;
            // dismiss dialog
            try
            {
            	task.fragment.progressDisplay.dismiss();
			}
            catch (Exception er) {}

            task.fragment.showCaptureMethodDialog();
        }
        catch (Exception er) {}
    }
}
