/*
 * Sends its JSON body to the given URL as a POST through Volley and adds a fixed Authorization
 * header, built into a new map on each getHeaders call; the owning DeviceRestfulAPIs is kept in
 * owner.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class CopyRequest extends JsonObjectRequest {
	final DeviceRestfulAPIs owner;

	CopyRequest(DeviceRestfulAPIs owner, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, jsonRequest, listener, errorListener);
		this.owner = owner;
	}
	
	@Override
	public final Map<String, String> getHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Basic YWRtaW46YWRtaW4=");
		return headers;
	}
}
