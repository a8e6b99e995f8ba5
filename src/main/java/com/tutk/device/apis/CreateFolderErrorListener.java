/*
 * Reports a failed create-folder request as a network-failure result, passing back the parent path
 * and folder name so the receiver knows which folder was not created.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class CreateFolderErrorListener implements Response.ErrorListener
{
	/**
	 * Both names come from the caller at request time and are returned as-is in onFolderCreated.
	 */
	private final String folderName;
	private final String parentPath;
	final DeviceRestfulAPIs apis;

	CreateFolderErrorListener( DeviceRestfulAPIs apis, String parentPath, String folderName )
	{
		this.apis = apis;
		this.parentPath = parentPath;
		this.folderName = folderName;
	}

	@Override
	public final void onErrorResponse( VolleyError error )
	{
		DeviceRestfulAPIs outer = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onErrorResponse rename: " )).append( error.toString() ).toString());
		// Any Volley error, including a timeout or an HTTP error status, becomes the single
		// "0"/"NETWORK_FAIL" result.
		RestfulResult result = new RestfulResult( "0", "NETWORK_FAIL");
		this.apis . responseListener. onFolderCreated( result, this.parentPath, this.folderName);
	}
}
