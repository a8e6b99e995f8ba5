/*
 * Sends a storage-check JSON body as a Volley request with a fixed Basic Authorization header; the
 * outcome goes to the listeners supplied by the caller.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class CheckStorageRequest extends JsonObjectRequest {
    final DeviceRestfulAPIs restfulApis;

    CheckStorageRequest(DeviceRestfulAPIs deviceRestfulAPIs, String str, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Code 1 is Volley's POST method, and the given JSON object becomes the request body.
        super(1, str, jsonRequest, listener, errorListener);
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Request
    public final Map<String, String> getHeaders() {
        // A new map is returned on each call, holding only the Authorization entry.
        HashMap hashMap = new HashMap();
        hashMap.put("Authorization", "Basic YWRtaW46YWRtaW4=");
        return hashMap;
    }
}
