/*
 * Runs on the UI thread when detection on API 14 or newer found no working method or threw. It
 * ends capturing, closes the progress dialog, shows an information alert and then finishes
 * startup.
 */
package com.seldetra.screenshotultimatepro;

final class CaptureTaskIcsRunnable implements Runnable
{
    final CaptureTask task;
    CaptureTaskIcsRunnable(CaptureTask task) { this.task = task; }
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

            String text = task.fragment.getActivity().getString(R.string.take_ss_on_ics);
            // The alert text joins three paragraphs separated by blank lines, and all but the
            // first pass through AppUtils.replacePlaceholders. The contact text is appended to the
            // last paragraph with no separator.
            text += "\n\n" + AppUtils.replacePlaceholders(task.fragment.getActivity(), task.fragment.getActivity().getString(R.string.take_ss_running_popup));
            text += "\n\n" + AppUtils.replacePlaceholders(task.fragment.getActivity(), task.fragment.getActivity().getString(R.string.use_other_trigger_auto_detect)) + AppUtils.replacePlaceholders(task.fragment.getActivity(), task.fragment.getString(R.string.doesnt_work_contact_email));
            AppUtils.showAlert(task.fragment.getActivity(), task.fragment.getString(R.string.information), text);

            task.fragment.notifyStartupDone();
        }
        catch (Exception er) {}
    }
}
