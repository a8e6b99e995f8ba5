/*
 * Sends the remove-camera call as a Volley JSON POST whose body is the given object, with a fixed
 * Basic Authorization header.
 */
package com.tutk.device.apis;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class RemoveCameraRequest extends JsonObjectRequest {
    final DeviceRestfulAPIs apis;

    RemoveCameraRequest(DeviceRestfulAPIs apis, String url,
            JSONObject params, Response.Listener listener, Response.ErrorListener errorListener) {
        // Uses Volley's named POST constant, the same method as code 1 in the sibling requests;
        // the listeners receive this request's outcome.
        super(Request.Method.POST, url, params, listener, errorListener);
        this.apis = apis;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call, holding just the Authorization entry.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Basic YWRtaW46YWRtaW4=");
        return headers;
    }
}
