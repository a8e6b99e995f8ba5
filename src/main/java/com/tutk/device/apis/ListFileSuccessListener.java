/*
 * Handles a successful file-listing reply by logging the JSON and passing it, with the path
 * captured at request time, to a new result parser for the shared responseListener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class ListFileSuccessListener implements Response.Listener
{
	private final String path;
	/*package*/ final DeviceRestfulAPIs apis;

	/*package*/ ListFileSuccessListener( DeviceRestfulAPIs apis, String path )
	{
		this.apis = apis;
		this.path = path;
	}

	@Override
	public final void onResponse( Object response )
	{
		// Assumes a JSONObject reply; another type throws ClassCastException.
		JSONObject json = (JSONObject)response;
		response = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onResponse listFile: " )).append( json.toString() ).toString());
		(new DeviceRestfulAPIsResultParser( this.apis . responseListener)). parseListFileResponse( json, this.path);
	}
}
