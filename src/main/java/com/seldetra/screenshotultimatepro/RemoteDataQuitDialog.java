/*
 * Shows the message of an errquit data-locations reply in a dialog that cannot be cancelled. Its
 * OK button stops the service and closes the activity.
 */
package com.seldetra.screenshotultimatepro;

import android.app.AlertDialog;

final class RemoteDataQuitDialog implements Runnable
{
    final RemoteDataTask task;
    RemoteDataQuitDialog(RemoteDataTask a) { task = a; }
    @Override
    public void run()
    {
        try
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(task.fragment.getActivity());
            adb.setTitle(R.string.information)
                    .setMessage(task.fragment.remoteResponse.getString("message"))
                    .setPositiveButton(R.string.ok, new RemoteDataQuitDialogClick(this)).setCancelable(false).create().show();
        }
        catch (Exception er) {}
    }
}
