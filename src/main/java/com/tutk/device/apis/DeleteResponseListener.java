/*
 * Volley success callback for a delete that logs the JSON reply and lets a result parser bound to
 * the owner's main response listener report it for the captured path.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class DeleteResponseListener implements Response.Listener<JSONObject> {
	final DeviceRestfulAPIs owner;

	private final String path;
	
	DeleteResponseListener(DeviceRestfulAPIs owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public final void onResponse(JSONObject response) {
		DeviceRestfulAPIs.logDebug("onResponse delete: " + response.toString());
		DeviceRestfulAPIsResultParser parser = new DeviceRestfulAPIsResultParser(owner.responseListener);		
		parser.parseDeleteResponse(response, path);
	}
}
