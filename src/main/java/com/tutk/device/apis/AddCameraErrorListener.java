/*
 * Handles a failed add-camera request by logging the Volley error and reporting a network-failure
 * result to the API object's response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class AddCameraErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    AddCameraErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse addCamera: " + volleyError.toString());
        // The result carries the fixed strings "0" and "NETWORK_FAIL", since there is no reply
        // body to parse on this path.
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        this.restfulApis.responseListener.onCameraAdded(restfulResult);
    }
}
