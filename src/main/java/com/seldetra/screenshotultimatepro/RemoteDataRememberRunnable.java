/*
 * Shows a remote message with dialogFactory's don't-show-again checkbox, unless the pref keyed by
 * the response's uniqueid is already true. Continue stores the checkbox state under that key.
 */
package com.seldetra.screenshotultimatepro;

import android.app.AlertDialog;

final class RemoteDataRememberRunnable implements Runnable
{
    final RemoteDataTask task;
    RemoteDataRememberRunnable(RemoteDataTask a) { task = a; }
    @Override
    public void run()
    {
        try
        {
            // do we remember to show it? Then don't...
            if (!task.fragment.prefs.getBoolean(task.fragment.remoteResponse.getString("uniqueid"), false))
            {
                AlertDialog.Builder adb = task.fragment.dialogFactory.createMessageDialog(task.fragment.getActivity(), task.fragment.remoteResponse.getString("title"), task.fragment.remoteResponse.getString("message"));
                adb.setPositiveButton(R.string._continue, new RemoteDataRememberClick(this));
                adb.show();
            }
        }
        catch (Exception er) {}
    }
}
