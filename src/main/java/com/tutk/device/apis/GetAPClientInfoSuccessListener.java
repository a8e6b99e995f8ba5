/*
 * Handles a successful AP-client-info reply by logging the JSON and handing it to a new result
 * parser that reports to the shared responseListener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class GetAPClientInfoSuccessListener implements Response.Listener
{
	/*package*/ final DeviceRestfulAPIs apis;

	/*package*/ GetAPClientInfoSuccessListener( DeviceRestfulAPIs apis )
	{
		this.apis = apis;
	}

	@Override
	public final void onResponse( Object response )
	{
		// Relies on the request delivering a JSONObject; any other response type throws
		// ClassCastException.
		JSONObject json = (JSONObject)response;
		response = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onResponse getAPClientInfo: " )).append( json.toString() ).toString());
		(new DeviceRestfulAPIsResultParser( this.apis . responseListener)). parseGetAPClientInfoResponse( json);
	}
}
