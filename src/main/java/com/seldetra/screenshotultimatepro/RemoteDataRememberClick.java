/*
 * Continue button of the remember dialog: it stores the don't-show-again checkbox under the
 * response's uniqueid key, so a checked box keeps RemoteDataRememberRunnable from showing that
 * message again.
 */
package com.seldetra.screenshotultimatepro;

import android.content.DialogInterface;

final class RemoteDataRememberClick implements DialogInterface.OnClickListener
{
    final RemoteDataRememberRunnable rememberRunnable;
    RemoteDataRememberClick(RemoteDataRememberRunnable a) { rememberRunnable = a; }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        boolean alwaysHide = rememberRunnable.task.fragment.dialogFactory.dontShowAgainBox.isChecked();
        try
        {
            rememberRunnable.task.fragment.prefs.setBoolean(rememberRunnable.task.fragment.remoteResponse.getString("uniqueid"), alwaysHide);
        }
        catch (Exception er) {}
    }
}
