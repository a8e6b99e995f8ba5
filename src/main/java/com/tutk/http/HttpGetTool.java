/*
 * Runs one HTTP GET off the UI thread with the Apache client and hands the outcome to a
 * ConnectionCallback. doInBackground returns either the response body or a message marked
 * "HttpError". onPostExecute runs on the UI thread and uses that mark to choose status "1", or "0"
 * with "NETWORK_FAIL", before passing the text along.
 */
package com.tutk.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tutk.device.DeviceControlResult;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetTool extends AsyncTask<String, Void, String> {
	private String TAG = "HttpGetTool";
	
	private ConnectionCallback connectionCallback;
	private int type = 0;
    public HttpGetTool(Context context,
	    ConnectionCallback connectionCallback, int type) {
        this.connectionCallback = connectionCallback;
        this.type = type;
    }
	
	@Override
	protected String doInBackground(String... params) {
		
		String result = "";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httppost = null;
		BasicResponseHandler handler = null;
		
		String Handle_information = "Http Get Request\nURL:"+params[0] +"\n";
		// Only params[0] is read. The form Content-Type header is sent on a request that has no
		// body.
		httppost = new HttpGet(params[0]);
		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");

		handler = new BasicResponseHandler();
		// BasicResponseHandler throws for status codes of 300 and above, so those also land in the
		// catch. The exception message, marked with "HttpError", becomes the result.
		try{
			result  = httpclient.execute(httppost, handler);
		} catch (Exception e) {
			// The connection manager is shut down on both the success and the failure path, so the
			// client's connections are released either way.
			httpclient.getConnectionManager().shutdown(); 
			Handle_information = Handle_information + ("Http Post Request\nConnect Web Error\n");
			// String.valueOf turns a null exception message into the text "null", so the result
			// still carries the marker.
			result = "HttpError: " + String.valueOf(e.getMessage());
			return result;
		}
    
		httpclient.getConnectionManager().shutdown();
	
		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		// With a null result nothing is logged and the callback is never called.
		if(result != null)
		{
			Log.i(TAG, result);
			// A null callback still lets the result be logged and then drops it.
			if(connectionCallback != null)
			{
				// Only text containing "HttpError" is reported as a failure. Any other result
				// gets status "1".
				if(result.indexOf("HttpError") == -1)
				{
					DeviceControlResult dcResult = new DeviceControlResult(0l, "1", null);
					connectionCallback.onWebServerOTAGetted(dcResult, result);
				}
				else
				{
					DeviceControlResult dcResult = new DeviceControlResult(0l, "0", "NETWORK_FAIL");
					connectionCallback.onWebServerOTAGetted(dcResult, result);
				}	
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
