/*
 * Handles a failed record-space request: the Volley error is logged and a network-failure result
 * goes to the shared response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class CameraRecordSpaceErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    CameraRecordSpaceErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse setCameraRecordSpace: " + volleyError.toString());
        // The result uses the fixed strings "0" and "NETWORK_FAIL".
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        // This callback takes only the result, so nothing else needs to be filled in on failure.
        this.restfulApis.responseListener.onCameraRecordSpaceSetted(restfulResult);
    }
}
