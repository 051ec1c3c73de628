/*
 * OK handler of the remote quit dialog: it shows a closing toast, unbinds and stops the background
 * service, then finishes the activity.
 */
package com.seldetra.screenshotultimatepro;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class RemoteDataQuitDialogClick implements DialogInterface.OnClickListener
{
    final RemoteDataQuitDialog quitDialog;
    RemoteDataQuitDialogClick(RemoteDataQuitDialog a) { quitDialog = a; }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // show the message and quit
        try { Toast.makeText(quitDialog.task.fragment.getActivity(), quitDialog.task.fragment.getString(R.string.closing) + "...", Toast.LENGTH_SHORT).show(); } catch (Exception er) { }

        // stop...
        try
        {
        	// Unbinding comes before stopService because a service with bound clients keeps
        	// running after a stop request. Each step has its own try so a failure does not skip
        	// the next one.
        	quitDialog.task.fragment.getActivity().unbindService(quitDialog.task.fragment.serviceConnection);
		} catch (Exception er) { }
        try
        {
        	quitDialog.task.fragment.getActivity().stopService(new Intent(quitDialog.task.fragment.getActivity(), serviceAll.class));
		} catch (Exception er) { }

        // finish...
        try
        {
        	quitDialog.task.fragment.getActivity().finish();
		} catch (Exception er) { }
    }
}
