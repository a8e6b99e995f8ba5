/*
 * Handles a successful network-info reply by logging the JSON and giving it to a new result parser
 * that calls the shared responseListener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class GetNetworkInfoSuccessListener implements Response.Listener
{
	/*package*/ final DeviceRestfulAPIs apis;

	/*package*/ GetNetworkInfoSuccessListener( DeviceRestfulAPIs apis )
	{
		this.apis = apis;
	}

	@Override
	public final void onResponse( Object response )
	{
		// Assumes the request delivered a JSONObject; any other type throws ClassCastException.
		JSONObject json = (JSONObject)response;
		response = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onResponse getNetworkInfo: " )).append( json.toString() ).toString());
		(new DeviceRestfulAPIsResultParser( this.apis . responseListener)). parseGetNetworkInfoResponse( json);
	}
}
