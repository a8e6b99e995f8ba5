/*
 * Receives a successful camera-setting reply, logs the JSON, and passes it to a parser wrapped
 * around the API object's response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class CameraSettingResponseListener implements Response.Listener<JSONObject> {
    final DeviceRestfulAPIs restfulApis;

    CameraSettingResponseListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(JSONObject response) {
        JSONObject json = response;
        DeviceRestfulAPIs.logDebug("onResponse getCameraSetting: " + json.toString());
        // A fresh parser per reply means nothing parsed earlier is reused for this response.
        new DeviceRestfulAPIsResultParser(this.restfulApis.responseListener).parseGetCameraSettingResponse(json);
    }
}
