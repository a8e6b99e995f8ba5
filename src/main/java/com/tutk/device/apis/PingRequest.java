/*
 * Volley JSON request for the ping, sent with a fixed Basic Authorization header like the other
 * request classes.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class PingRequest extends JsonObjectRequest {
    final DeviceRestfulAPIs restfulApis;

    PingRequest(DeviceRestfulAPIs deviceRestfulAPIs, String str, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Method 1 is Volley's Request.Method.POST, the same method the other request classes name
        // directly.
        super(1, str, jsonRequest, listener, errorListener);
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Request
    public final Map<String, String> getHeaders() {
        // A new map is built per call, so each send carries only this one header in place of
        // Volley's default empty set.
        HashMap hashMap = new HashMap();
        hashMap.put("Authorization", "Basic YWRtaW46YWRtaW4=");
        return hashMap;
    }
}
