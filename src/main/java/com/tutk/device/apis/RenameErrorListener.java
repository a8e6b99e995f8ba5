/*
 * Reports a failed rename request as a network-failure result, passing back the old and new names
 * so the receiver knows which rename failed.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class RenameErrorListener implements Response.ErrorListener
{
	/**
	 * Both names are returned unchanged to onFileRenamed on this error path.
	 */
	private final String newName;
	private final String oldName;
	final DeviceRestfulAPIs apis;

	RenameErrorListener( DeviceRestfulAPIs apis, String oldName, String newName )
	{
		this.apis = apis;
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	public final void onErrorResponse( VolleyError error )
	{
		DeviceRestfulAPIs outer = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onErrorResponse rename: " )).append( error.toString() ).toString());
		// Every Volley error, timeout or HTTP error status alike, becomes the single
		// "0"/"NETWORK_FAIL" result, and its detail stays in the debug log.
		RestfulResult result = new RestfulResult( "0", "NETWORK_FAIL");
		this.apis . responseListener. onFileRenamed( result, this.oldName, this.newName);
	}
}
