/*
 * Receives a successful add-camera reply, logs its JSON, and hands it to a result parser wrapped
 * around the API object's response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class AddCameraResponseListener implements Response.Listener<JSONObject> {
    final DeviceRestfulAPIs restfulApis;

    AddCameraResponseListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(JSONObject response) {
        JSONObject json = response;
        DeviceRestfulAPIs.logDebug("onResponse addCamera: " + json.toString());
        // A new parser is created for every reply, so no parser instance is shared between calls.
        new DeviceRestfulAPIsResultParser(this.restfulApis.responseListener).parseAddCameraResponse(json);
    }
}
