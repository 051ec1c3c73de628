/*
 * Shows the title and message of a getmessage reply with status message as a plain alert on the UI
 * thread; nothing is remembered.
 */
package com.seldetra.screenshotultimatepro;

final class RemoteDataMessageRunnable implements Runnable
{
    final RemoteDataTask task;
    RemoteDataMessageRunnable(RemoteDataTask a) { task = a; }
    @Override
    public void run()
    {
   	 try
   	 {
   		 AppUtils.showAlert(task.fragment.getActivity(), task.fragment.remoteResponse.getString("title"), task.fragment.remoteResponse.getString("message"));
   	 }
   	 catch (Exception er) {}
    }
}
