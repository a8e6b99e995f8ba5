/*
 * Receives a successful SSID-list reply, logs its JSON, and hands it to a parser wrapped around
 * the API object's response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class SsidListResponseListener implements Response.Listener<JSONObject> {
    final DeviceRestfulAPIs restfulApis;

    SsidListResponseListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(JSONObject response) {
        JSONObject json = response;
        DeviceRestfulAPIs.logDebug("onResponse getSSIDList: " + json.toString());
        // A new parser is created for every reply before the JSON is parsed.
        new DeviceRestfulAPIsResultParser(this.restfulApis.responseListener).parseGetSSIDListResponse(json);
    }
}
