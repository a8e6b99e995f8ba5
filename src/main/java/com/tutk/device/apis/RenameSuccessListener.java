/*
 * Handles a successful rename reply: it logs the JSON and passes it, with the old and new names
 * captured at request time, to a new result parser bound to the shared responseListener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class RenameSuccessListener implements Response.Listener
{
	/**
	 * Kept only so they can go to parseReNameResponse alongside the reply.
	 */
	private final String newName;
	private final String oldName;
	/*package*/ final DeviceRestfulAPIs apis;

	/*package*/ RenameSuccessListener( DeviceRestfulAPIs apis, String oldName, String newName )
	{
		this.apis = apis;
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	public final void onResponse( Object response )
	{
		// Relies on a JSONObject reply; any other type throws ClassCastException.
		JSONObject json = (JSONObject)response;
		response = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onResponse rename: " )).append( json.toString() ).toString());
		(new DeviceRestfulAPIsResultParser( this.apis . responseListener)). parseReNameResponse( json , this.oldName, this.newName);
	}
}
