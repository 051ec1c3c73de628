/*
 * Sends HTTP POST requests with the Apache HttpClient, either as a multipart entity or as
 * URL-encoded form fields, and returns the response body as a String. Each public method makes a
 * client with its own connect and read timeouts, 6000 ms for multipart and 3000 ms for forms, and
 * hands it to a private helper. The helper tries once and, on a socket read timeout, waits 500 ms
 * and tries once more. No exception escapes: any failure comes back as a string starting with
 * "err_connection:" followed by the exception message, so callers must check for that prefix.
 */
package com.seldetra.screenshotultimatepro;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpRequestHelper {
	
	/**
	 * Reads the whole body line by line whatever the status code, so the lines are joined without
	 * their line breaks.
	 */
	private static String postMultipartWithClient(MultipartEntity multipartContent, String url, HttpClient client) {
		try {
			try {
			HttpResponse response; 

			HttpPost post = new HttpPost(url);
			post.setEntity(multipartContent);
			
			response = client.execute(post);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			
			StringBuilder responseString = new StringBuilder();
			String line ;
			while ((line = reader.readLine()) != null) {
			    responseString.append(line);
			}
			
			return new String(responseString);
			} catch (SocketTimeoutException e) {
				Log.e("getHttpResponse error", "getHttpResponse error 1: "+e.getMessage(), e);
				try { Thread.sleep(500); } catch (Exception ignored) { }
				HttpResponse response; 
	
				HttpPost post = new HttpPost(url);
				post.setEntity(multipartContent);
				
				response = client.execute(post);
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				
				StringBuilder responseString = new StringBuilder();
				String line ;
				while ((line = reader.readLine()) != null) {
				    responseString.append(line);
				}
				
				return new String(responseString);
			}
		} catch (Exception e) {
			return "err_connection:" +e.getMessage();
		}
		
		
	}
	
	public static String postMultipart(MultipartEntity multipartContent, String url) {
		HttpClient client = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
			HttpConnectionParams.setSoTimeout(httpParameters, 6000);
			client = new DefaultHttpClient(httpParameters); 
			
			return postMultipartWithClient(multipartContent, url, client);
		} catch (Exception e) {
			return "err_connection:" +e.getMessage();
		} finally {
			// Shutting the client down closes its connection and the response stream read from it.
			try { if (client != null) client.getConnectionManager().shutdown(); } catch (Exception e) {}
		}
	}
	
	public static String postForm(List<NameValuePair> vars, String url) {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 3000);
			HttpClient client = new DefaultHttpClient(httpParameters); 
			
			return postFormWithClient(vars, url, client);
		} catch (Exception e) {
			return "err_connection:" +e.getMessage();
		}
	}
	
	private static String postFormWithClient(List<NameValuePair> vars, String url, HttpClient client) {
		
		try {
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler(); 
				
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(vars));
				// BasicResponseHandler returns the body for status codes below 300 and throws for
				// the rest, which then come back as an err_connection string.
				String response = client.execute(post, responseHandler); 
				
				return response;
			} catch (SocketTimeoutException e) {
				Log.e("getHttpResponse error", "getHttpResponse error 1: "+e.getMessage(), e);
				// A read timeout gets one retry after 500 ms; other errors go straight to the
				// outer catch.
				try { Thread.sleep(500); } catch (Exception ignored) { }
				ResponseHandler<String> responseHandler = new BasicResponseHandler(); 
				
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(vars));
				String response = client.execute(post, responseHandler); 
				
				return response;
			}
		} catch (Exception e) {
			Log.e("getHttpResponse error", "getHttpResponse error 2: "+e.getMessage(), e);
			return "err_connection:" +e.getMessage();
		}
	}
	
}
