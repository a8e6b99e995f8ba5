/*
 * Receives a successful camera-check reply, logs the JSON, and passes it to a parser built around
 * the API object's response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class CameraCheckResponseListener implements Response.Listener<JSONObject> {
    final DeviceRestfulAPIs restfulApis;

    CameraCheckResponseListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(JSONObject response) {
        JSONObject json = response;
        DeviceRestfulAPIs.logDebug("onResponse checkCamera: " + json.toString());
        // The whole JSON object goes to the status parser; a new parser is built for each reply.
        new DeviceRestfulAPIsResultParser(this.restfulApis.responseListener).parseCheckCameraStatusResponse(json);
    }
}
