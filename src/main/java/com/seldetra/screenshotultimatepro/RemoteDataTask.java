/*
 * Runs off the UI thread at startup to talk to the remote server. If remoteData is not cached, it
 * posts device info to the data-locations endpoint and reacts to the returned status. It then
 * posts a count to the getcount URL and fetches a message from the getmessage URL. Each recognised
 * status is handed to a runnable posted to the UI thread, and those runnables read
 * fragment.remoteResponse when they run. Any exception ends the task silently.
 */
package com.seldetra.screenshotultimatepro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class RemoteDataTask implements Runnable
{
    final MainFragment fragment;
    RemoteDataTask(MainFragment a) { fragment = a; }
    @Override
    public void run()
    {
        try
        {
        	// JSON data if empty
            if (fragment.remoteData == null)
            {
                // make a call to the startup website to ask for it...
                List<NameValuePair> nvp = new ArrayList<NameValuePair>(2);
                Map<String, String> devinfo = AppUtils.collectDeviceInfo(fragment.getActivity());
                for (Map.Entry<String, String> entry : devinfo.entrySet())
                    nvp.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

                // ask for data location
                String jsonText = HttpRequestHelper.postForm(nvp, "http://www.appmaker.example/ext_api/android/"+fragment.getActivity().getString(R.string.web_unique)+"/data_locations.html");
				try
				{
					// On a parse failure remoteResponse keeps its previous value; on first use
					// that is null, so the check below ends the task.
					fragment.remoteResponse = new JSONObject(jsonText);
				}
				catch (Exception er) {}

				
				if (fragment.remoteResponse == null)
					return;

				// errquit and any status other than ok or disableapp stop the task. disableapp
				// does not return, so it goes on to read the data object; without one,
				// getJSONObject throws and the outer catch ends the task.
				if (fragment.remoteResponse.getString("status").equals("errquit"))
				{
					fragment.getActivity().runOnUiThread(new RemoteDataQuitDialog(this));
	                return;
	            }
	            else if (fragment.remoteResponse.getString("status").equals("disableapp"))
	            {
	               fragment.getActivity().runOnUiThread(new RemoteDataDisableAppRunnable(this));
	            }
	            else if (!fragment.remoteResponse.getString("status").equals("ok"))
	            {
	                fragment.getActivity().runOnUiThread(new RemoteDataErrorRunnable(this));
                	return;
                }

				// Cached on the fragment, so later runs skip the data-locations request and use
				// the getcount and getmessage URLs stored here.
				fragment.remoteData = fragment.remoteResponse.getJSONObject("data");
				fragment.remoteDataText = fragment.remoteData.toString();
			}
            
            
            
            
            
            // report the count
            List<NameValuePair> nvp1 = new ArrayList<NameValuePair>(2);
            nvp1.add(new BasicNameValuePair("platform", "android"));
            nvp1.add(new BasicNameValuePair("app", fragment.getActivity().getString(R.string.app_name)));
            Map<String, String> devinfo1 = AppUtils.collectDeviceInfo(fragment.getActivity());
            for (Map.Entry<String, String> entry : devinfo1.entrySet())
                nvp1.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

            // The count request's reply is not read.
            HttpRequestHelper.postForm(nvp1, fragment.remoteData.getString("getcount"));


            
            // get message to show
           List<NameValuePair> nvp = new ArrayList<NameValuePair>(2);
            nvp.add(new BasicNameValuePair("platform", "android"));
            nvp.add(new BasicNameValuePair("app", fragment.getActivity().getString(R.string.app_name)));
            Map<String, String> devinfo = AppUtils.collectDeviceInfo(fragment.getActivity());
            for (Map.Entry<String, String> entry : devinfo.entrySet())
                nvp.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

            String jsonText = HttpRequestHelper.postForm(nvp, fragment.remoteData.getString("getmessage"));
            // Cleared first, so a reply that fails to parse ends the task instead of acting again
            // on the earlier response.
            fragment.remoteResponse = null;
			try
			{
				fragment.remoteResponse = new JSONObject(jsonText);
			}
			catch (Exception er) {}

			
			if (fragment.remoteResponse == null)
				return;

			if (fragment.remoteResponse.getString("status").equals("errquit"))
			{
				// An errquit here uses the titled dialog, whose title comes from the response.
				// Statuses other than the five checked here are ignored.
				fragment.getActivity().runOnUiThread(new RemoteDataTitledDialog(this));
				
            	return;
            }
            else if (fragment.remoteResponse.getString("status").equals("disableapp"))
            {
                fragment.getActivity().runOnUiThread(new RemoteDataDisableAppTitleRunnable(this));
            }
            else if (fragment.remoteResponse.getString("status").equals("message"))
            {
                fragment.getActivity().runOnUiThread(new RemoteDataMessageRunnable(this));
            }
            else if (fragment.remoteResponse.getString("status").equals("messageremember"))
            {
                fragment.getActivity().runOnUiThread(new RemoteDataRememberRunnable(this));
            }
            else if (fragment.remoteResponse.getString("status").equals("buyremember"))
            {
                fragment.getActivity().runOnUiThread(new RemoteDataBuyRunnable(this));
            }
        }
        catch (Exception er) {}
    }
}
