/*
 * Receives a successful version reply, logs its JSON, and passes it to a parser wrapped around the
 * API object's response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class VersionResponseListener implements Response.Listener<JSONObject> {
    final DeviceRestfulAPIs restfulApis;

    VersionResponseListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(JSONObject response) {
        JSONObject json = response;
        DeviceRestfulAPIs.logDebug("onResponse getVersion: " + json.toString());
        // A new parser is built for each reply, so no parser instance is shared between responses.
        new DeviceRestfulAPIsResultParser(this.restfulApis.responseListener).parseGetVersionResponse(json);
    }
}
