/*
 * Handles a successful create-folder reply: it logs the JSON and passes it, with the parent path
 * and folder name captured at request time, to a new result parser bound to the shared
 * responseListener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class CreateFolderSuccessListener implements Response.Listener
{
	/**
	 * Kept only so they can go to parseCreateFolderResponse together with the reply.
	 */
	private final String folderName;
	private final String parentPath;
	/*package*/ final DeviceRestfulAPIs apis;

	/*package*/ CreateFolderSuccessListener( DeviceRestfulAPIs apis, String parentPath, String folderName )
	{
		this.apis = apis;
		this.parentPath = parentPath;
		this.folderName = folderName;
	}

	@Override
	public final void onResponse( Object response )
	{
		// Assumes a JSONObject reply, as JsonObjectRequest delivers; another type would throw
		// ClassCastException here.
		JSONObject json = (JSONObject)response;
		response = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onResponse createFolder: " )).append( json.toString() ).toString());
		(new DeviceRestfulAPIsResultParser( this.apis . responseListener)). parseCreateFolderResponse(json , this.parentPath, this.folderName);
	}
}
