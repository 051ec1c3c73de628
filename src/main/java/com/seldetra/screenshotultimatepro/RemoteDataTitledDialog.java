/*
 * Shows an errquit getmessage reply with its own title and message in a dialog that cannot be
 * cancelled. OK unbinds and stops the service and closes the activity.
 */
package com.seldetra.screenshotultimatepro;

import android.app.AlertDialog;

final class RemoteDataTitledDialog implements Runnable
{
    final RemoteDataTask task;
    RemoteDataTitledDialog(RemoteDataTask a) { task = a; }
    @Override
    public void run()
    {
        try
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(task.fragment.getActivity());
            adb.setTitle(task.fragment.remoteResponse.getString("title"))
                    .setMessage(task.fragment.remoteResponse.getString("message"))
                    .setPositiveButton(R.string.ok, new RemoteDataTitledDialogClick(this)).setCancelable(false).create().show();
        }
        catch (Exception er) {}
    }
}
