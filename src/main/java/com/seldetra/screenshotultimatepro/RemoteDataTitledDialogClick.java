/*
 * OK handler of the titled quit dialog: it unbinds from the background service, stops it and
 * finishes the activity, with no closing toast.
 */
package com.seldetra.screenshotultimatepro;

import android.content.DialogInterface;
import android.content.Intent;

final class RemoteDataTitledDialogClick implements DialogInterface.OnClickListener
{
    final RemoteDataTitledDialog titledDialog;
    RemoteDataTitledDialogClick(RemoteDataTitledDialog a) { titledDialog = a; }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // stop...
        try
        {
        	// Unbinding comes first, since a service with bound clients stays alive after
        	// stopService. Separate tries keep a failure from skipping later steps.
        	titledDialog.task.fragment.getActivity().unbindService(titledDialog.task.fragment.serviceConnection);
		} catch (Exception er) { }
        try
        {
        	titledDialog.task.fragment.getActivity().stopService(new Intent(titledDialog.task.fragment.getActivity(), serviceAll.class));
		} catch (Exception er) { }

        // finish...
        try
        {
        	titledDialog.task.fragment.getActivity().finish();
		} catch (Exception er) { }
    }
}
