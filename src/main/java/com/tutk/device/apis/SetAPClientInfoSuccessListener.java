/*
 * Handles a successful reply to setting the AP client info by logging the JSON and handing it to a
 * new result parser that reports to the shared responseListener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class SetAPClientInfoSuccessListener implements Response.Listener
{
	/*package*/ final DeviceRestfulAPIs apis;

	/*package*/ SetAPClientInfoSuccessListener( DeviceRestfulAPIs apis )
	{
		this.apis = apis;
	}

	@Override
	public final void onResponse( Object response )
	{
		// Assumes the request delivered a JSONObject; otherwise the cast throws
		// ClassCastException.
		JSONObject json = (JSONObject)response;
		response = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onResponse setAPClientMode: " )).append( json.toString() ).toString());
		(new DeviceRestfulAPIsResultParser( this.apis . responseListener)). parseSetAPClientInfoResponse( json);
	}
}
