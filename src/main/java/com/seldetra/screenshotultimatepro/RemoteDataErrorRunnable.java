/*
 * Shows the message of a data-locations reply whose status was not ok, under the generic
 * information title, on the UI thread.
 */
package com.seldetra.screenshotultimatepro;

final class RemoteDataErrorRunnable implements Runnable
{
    final RemoteDataTask task;
    RemoteDataErrorRunnable(RemoteDataTask a) { task = a; }
    @Override
    public void run()
    {
    	try
    	{
			AppUtils.showAlert(task.fragment.getActivity(), task.fragment.getActivity().getString(R.string.information), task.fragment.remoteResponse.getString("message"));
		}
    	catch (Exception er) {}
    }
}
