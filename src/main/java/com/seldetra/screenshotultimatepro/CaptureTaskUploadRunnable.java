/*
 * Posted by CaptureTask once detection finishes; uploadCaptureReport then sends the report from
 * its own thread, off the UI thread.
 */
package com.seldetra.screenshotultimatepro;

final class CaptureTaskUploadRunnable implements Runnable
{
    final CaptureTask task;
    CaptureTaskUploadRunnable(CaptureTask task) { this.task = task; }
    @Override
    public void run()
    {
        try {
            task.fragment.uploadCaptureReport();
        } catch (Exception er) {}
    }
}
