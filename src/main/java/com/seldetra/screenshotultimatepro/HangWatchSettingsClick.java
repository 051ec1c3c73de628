/*
 * OK handler for the hang alert; it opens the system settings page of this app's own package, and
 * failures are ignored.
 */
package com.seldetra.screenshotultimatepro;

import android.content.DialogInterface;

final class HangWatchSettingsClick implements DialogInterface.OnClickListener
{
    final HangWatchAlertRunnable alert;
    HangWatchSettingsClick(HangWatchAlertRunnable a) { alert = a; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            AppUtils.openAppSettings(alert.task.fragment.getActivity(), alert.task.fragment.getActivity().getApplicationContext().getPackageName());
        } catch (Exception er) { }
    }
}
