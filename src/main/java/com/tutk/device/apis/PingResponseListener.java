/*
 * Volley success callback for a ping that logs the JSON reply and passes it to a result parser
 * bound to the owner's main response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class PingResponseListener implements Response.Listener<JSONObject> {
	final DeviceRestfulAPIs owner;
	
	PingResponseListener(DeviceRestfulAPIs owner) {
		this.owner = owner;
	}

	@Override
	public final void onResponse(JSONObject response) {
		DeviceRestfulAPIs.logDebug("onResponse ping: " + response.toString());
		DeviceRestfulAPIsResultParser parser = new DeviceRestfulAPIsResultParser(owner.responseListener);		
		parser.parsePingResponse(response);
	}
}
