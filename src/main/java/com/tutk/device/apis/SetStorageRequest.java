/*
 * Sends the storage setting as a Volley JSON POST whose body is the given object, with a fixed
 * Basic Authorization header.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class SetStorageRequest extends JsonObjectRequest {
    final DeviceRestfulAPIs restfulApis;

    SetStorageRequest(DeviceRestfulAPIs deviceRestfulAPIs, String str, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Code 1 is Volley's POST; the caller's listeners receive the reply or the failure for
        // this request.
        super(1, str, jsonRequest, listener, errorListener);
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Request
    public final Map<String, String> getHeaders() {
        // Builds a new map on each call containing only the Authorization header.
        HashMap hashMap = new HashMap();
        hashMap.put("Authorization", "Basic YWRtaW46YWRtaW4=");
        return hashMap;
    }
}
