/*
 * Sets the apphacked pref, which makes onActivityCreated close the app on later starts, and shows
 * the response message under the generic information title.
 */
package com.seldetra.screenshotultimatepro;

final class RemoteDataDisableAppRunnable implements Runnable
{
    final RemoteDataTask task;
    RemoteDataDisableAppRunnable(RemoteDataTask a) { task = a; }
    @Override
    public void run()
    {
        try
        {
            task.fragment.prefs.setBoolean("apphacked", true);
            AppUtils.showAlert(task.fragment.getActivity(), task.fragment.getActivity().getString(R.string.information), task.fragment.remoteResponse.getString("message"));
		}
        catch (Exception er) {}
    }
}
