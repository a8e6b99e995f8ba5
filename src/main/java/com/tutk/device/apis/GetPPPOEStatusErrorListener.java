/*
 * Reports a failed PPPoE-status request to the shared responseListener as a network-failure result
 * with no status object.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class GetPPPOEStatusErrorListener implements Response.ErrorListener
{
	final DeviceRestfulAPIs apis;

	GetPPPOEStatusErrorListener( DeviceRestfulAPIs apis )
	{
		this.apis = apis;
	}

	@Override
	public final void onErrorResponse( VolleyError error )
	{
		DeviceRestfulAPIs outer = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onErrorResponse getPPPOEStatus: " )).append( error.toString()).toString());
		RestfulResult result = new RestfulResult( "0", "NETWORK_FAIL");
		// The status argument is null here, so onPPPOEStatusGetted receivers must check the result
		// before they read it.
		this.apis . responseListener. onPPPOEStatusGetted( result, null);
	}
}
