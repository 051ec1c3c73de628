/*
 * Runs on the UI thread after HangWatchTask gives up on a stalled capture. It hides the progress
 * dialog, logs the hang through the service when bound, and shows an alert whose OK button opens
 * the app's system settings.
 */
package com.seldetra.screenshotultimatepro;

import android.app.AlertDialog;

final class HangWatchAlertRunnable implements Runnable
{
    final HangWatchTask task;
    HangWatchAlertRunnable(HangWatchTask a) { task = a; }
    @Override
    public void run()
    {
        // Progress is hidden in its own try, so a failure there still lets the alert appear.
        try { task.fragment.progressDisplay.hide(); } catch (Exception er) { }
        try {
            if (task.fragment.service != null)
                task.fragment.service.addLog("Capture method auto hangs...", "system", "update");
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(task.fragment.getActivity());
            builderSingle.setTitle(R.string.information).setMessage(task.fragment.getString(R.string.hanging_processes_txt1) + "\n\n" + AppUtils.replacePlaceholders(task.fragment.getActivity(), task.fragment.getString(R.string.hanging_processes_fix_manual)))
                    .setPositiveButton(R.string.ok, new HangWatchSettingsClick(this)).setCancelable(true).create().show();
        } catch (Exception er) { }
    }
}
