/*
 * Reports a failed network-info request to the shared responseListener as a network-failure result
 * without network info.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class GetNetworkInfoErrorListener implements Response.ErrorListener
{
	final DeviceRestfulAPIs apis;

	GetNetworkInfoErrorListener( DeviceRestfulAPIs apis )
	{
		this.apis = apis;
	}

	@Override
	public final void onErrorResponse( VolleyError error )
	{
	    DeviceRestfulAPIs outer = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onErrorResponse getNetworkInfo: " )).append( error.toString()).toString());
			RestfulResult result = new RestfulResult( "0", "NETWORK_FAIL");
			// The info argument is null on this path, so onNetworkInfoGetted receivers must look
			// at the result first.
			this.apis . responseListener. onNetworkInfoGetted( result, null);
	}
}
