/*
 * Reports a failed AP-router-mode request to the shared responseListener as a network-failure
 * result.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class SetAPRouterModeErrorListener implements Response.ErrorListener
{
	final DeviceRestfulAPIs apis;

	SetAPRouterModeErrorListener( DeviceRestfulAPIs apis )
	{
		this.apis = apis;
	}

	@Override
	public final void onErrorResponse( VolleyError error )
	{
		DeviceRestfulAPIs outer = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onErrorResponse setAPMode: " )).append( error.toString()).toString());
		RestfulResult result = new RestfulResult( "0", "NETWORK_FAIL");
		// onAPRouterModeSetted takes only the result, so no request details go with the failure.
		this.apis . responseListener. onAPRouterModeSetted( result);
	}
}
