/*
 * Store button of the remote buy dialog: it saves the don't-show-again state under the response's
 * uniqueid key, then opens the store listing for the response's packagename.
 */
package com.seldetra.screenshotultimatepro;

import android.content.DialogInterface;

final class RemoteDataBuyPositiveClick implements DialogInterface.OnClickListener
{
    final RemoteDataBuyRunnable buyRunnable;
    RemoteDataBuyPositiveClick(RemoteDataBuyRunnable a) { buyRunnable = a; }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        boolean alwaysHide = buyRunnable.task.fragment.dialogFactory.dontShowAgainBox.isChecked();
        try
        {
            buyRunnable.task.fragment.prefs.setBoolean(buyRunnable.task.fragment.remoteResponse.getString("uniqueid"), alwaysHide);
        }
        catch (Exception er) {}

        // A separate try, so a missing uniqueid still lets the store listing open.
        try
        {
            MarketLinks.openStoreListing(buyRunnable.task.fragment.getActivity(), buyRunnable.task.fragment.remoteResponse.getString("packagename"));
        }
        catch (Exception er) {}
    }
}
