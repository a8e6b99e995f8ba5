/*
 * A POST request for the AP router info that sends its JSON body with a fixed Basic Authorization
 * header.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class GetAPRouterInfoRequest extends JsonObjectRequest
{
	/*package*/ final DeviceRestfulAPIs apis;

	/*package*/ GetAPRouterInfoRequest( DeviceRestfulAPIs deviceRestfulAPIs, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener)
	{
		// 1 is Volley's Request.Method.POST; a parsed JSONObject reply goes to the success
		// listener, and any failure goes to the error listener.
		super( 1, url, jsonRequest, listener, errorListener);
		this.apis = deviceRestfulAPIs;
	}

	@Override
	public final Map<String, String> getHeaders()
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		// The same fixed Basic-scheme value as the other request classes in this package, and the
		// only header returned.
		headers.put( "Authorization", "Basic YWRtaW46YWRtaW4=");
		return headers;
	}
}
