/*
 * Shows a remote promotion dialog on the UI thread unless the pref keyed by the response's
 * uniqueid is already true. Both buttons store that pref, and the positive one also opens a store
 * listing.
 */
package com.seldetra.screenshotultimatepro;

import android.app.AlertDialog;

final class RemoteDataBuyRunnable implements Runnable
{
    final RemoteDataTask task;
    RemoteDataBuyRunnable(RemoteDataTask a) { task = a; }
    @Override
    public void run()
    {
        try
        {
            // do we remember to show it? Then don't...
            if (!task.fragment.prefs.getBoolean(task.fragment.remoteResponse.getString("uniqueid"), false))
            {
                // Title, message and uniqueid are read from the fragment's remoteResponse at the
                // time this runs.
                AlertDialog.Builder adb = task.fragment.dialogFactory.createMessageDialog(task.fragment.getActivity(), task.fragment.remoteResponse.getString("title"), task.fragment.remoteResponse.getString("message"));
                adb.setPositiveButton("Show on " + MarketLinks.getMarketName(task.fragment.getActivity()), new RemoteDataBuyPositiveClick(this));
                adb.setNegativeButton(R.string.close, new RemoteDataBuyNegativeClick(this));

                adb.show();
            }
        }
        catch (Exception er) {}
    }
}
