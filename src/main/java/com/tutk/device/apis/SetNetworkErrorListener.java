/*
 * Reports a failed set-network request to the shared responseListener as a network-failure result.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class SetNetworkErrorListener implements Response.ErrorListener
{
	final DeviceRestfulAPIs apis;

	SetNetworkErrorListener( DeviceRestfulAPIs apis )
	{
		this.apis = apis;
	}

	@Override
	public final void onErrorResponse( VolleyError error )
	{
		DeviceRestfulAPIs outer = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onErrorResponse setNetWork: " )).append( error.toString()).toString());
		RestfulResult result = new RestfulResult( "0", "NETWORK_FAIL");
		// onNetworkInfoSetted takes only the result, so the failure carries no other data.
		this.apis . responseListener. onNetworkInfoSetted( result);
	}
}
