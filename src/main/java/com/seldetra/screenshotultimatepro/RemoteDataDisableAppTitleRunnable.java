/*
 * Like RemoteDataDisableAppRunnable but takes the alert title from the response: it sets
 * apphacked, so later starts close the app, and shows the message.
 */
package com.seldetra.screenshotultimatepro;

final class RemoteDataDisableAppTitleRunnable implements Runnable
{
    final RemoteDataTask task;
    RemoteDataDisableAppTitleRunnable(RemoteDataTask a) { task = a; }
    @Override
    public void run()
    {
        try
        {
            task.fragment.prefs.setBoolean("apphacked", true);
            AppUtils.showAlert(task.fragment.getActivity(), task.fragment.remoteResponse.getString("title"), task.fragment.remoteResponse.getString("message"));
        }
        catch (Exception er) {}
    }
}
