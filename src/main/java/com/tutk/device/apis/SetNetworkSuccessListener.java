/*
 * Handles a successful set-network reply by logging the JSON and handing it to a new result parser
 * that calls the shared responseListener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class SetNetworkSuccessListener implements Response.Listener
{
	/*package*/ final DeviceRestfulAPIs apis;

	/*package*/ SetNetworkSuccessListener( DeviceRestfulAPIs apis )
	{
		this.apis = apis;
	}

	@Override
	public final void onResponse( Object response )
	{
		// Assumes a JSONObject reply, as JsonObjectRequest delivers; another type throws
		// ClassCastException.
		JSONObject json = (JSONObject)response;
		response = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onResponse setNetWork: " )).append( json.toString() ).toString());
		(new DeviceRestfulAPIsResultParser( this.apis . responseListener)). parseSetNetworkResponse( json);
	}
}
