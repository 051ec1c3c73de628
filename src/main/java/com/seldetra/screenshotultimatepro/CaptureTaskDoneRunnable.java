/*
 * Runs on the UI thread after a capture run that was cut short, and finishes startup through
 * notifyStartupDone.
 */
package com.seldetra.screenshotultimatepro;

final class CaptureTaskDoneRunnable implements Runnable
{
    final CaptureTask task;
    CaptureTaskDoneRunnable(CaptureTask task) { this.task = task; }
    @Override
    public void run()
    {
        try {
            task.fragment.notifyStartupDone();
        } catch (Exception er) {}
    }
}
