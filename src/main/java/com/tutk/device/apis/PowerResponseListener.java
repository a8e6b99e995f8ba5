/*
 * Receives a successful power reply, logs the JSON, and passes it to a parser wrapped around the
 * API object's response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class PowerResponseListener implements Response.Listener<JSONObject> {
    final DeviceRestfulAPIs restfulApis;

    PowerResponseListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(JSONObject response) {
        JSONObject json = response;
        DeviceRestfulAPIs.logDebug("onResponse getPower: " + json.toString());
        // A fresh parser is built for every reply before the JSON is parsed.
        new DeviceRestfulAPIsResultParser(this.restfulApis.responseListener).parseGetPowerResponse(json);
    }
}
