/*
 * Receives a successful record-space reply, logs its JSON, and hands it to a result parser wrapped
 * around the API object's response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class CameraRecordSpaceResponseListener implements Response.Listener<JSONObject> {
    final DeviceRestfulAPIs restfulApis;

    CameraRecordSpaceResponseListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(JSONObject response) {
        JSONObject json = response;
        DeviceRestfulAPIs.logDebug("onResponse setCameraRecordSpace: " + json.toString());
        // A parser is created per reply, so each response is parsed in isolation from earlier
        // ones.
        new DeviceRestfulAPIsResultParser(this.restfulApis.responseListener).parseSetCameraRecordSpaceResponse(json);
    }
}
