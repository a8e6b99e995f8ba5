/*
 * Reports a failed file-listing request as a network-failure result, naming the requested path and
 * giving no file list.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class ListFileErrorListener implements Response.ErrorListener
{
	/**
	 * Returned in onFileListed so the receiver knows which directory failed to list.
	 */
	private final String path;
	final DeviceRestfulAPIs apis;

	ListFileErrorListener( DeviceRestfulAPIs apis, String path )
	{
		this.apis = apis;
		this.path = path;
	}

	@Override
	public final void onErrorResponse( VolleyError error )
	{
		DeviceRestfulAPIs outer = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onErrorResponse listFile: " )).append( error.toString() ).toString());
		RestfulResult result = new RestfulResult( "0", "NETWORK_FAIL");
		// The list argument is null on failure, so receivers must check the result before they use
		// it.
		this.apis . responseListener. onFileListed( result, this.path, null);
	}
}
