/*
 * Close button of the remote buy dialog: it stores the don't-show-again checkbox under the
 * response's uniqueid key, which RemoteDataBuyRunnable checks before showing that dialog again.
 */
package com.seldetra.screenshotultimatepro;

import android.content.DialogInterface;

final class RemoteDataBuyNegativeClick implements DialogInterface.OnClickListener
{
    final RemoteDataBuyRunnable buyRunnable;
    RemoteDataBuyNegativeClick(RemoteDataBuyRunnable a) { buyRunnable = a; }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        boolean alwaysHide = buyRunnable.task.fragment.dialogFactory.dontShowAgainBox.isChecked();
        try
        {
            buyRunnable.task.fragment.prefs.setBoolean(buyRunnable.task.fragment.remoteResponse.getString("uniqueid"), alwaysHide);
        }
        catch (Exception er) {}
    }
}
