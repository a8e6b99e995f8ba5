/*
 * Handles a failed camera-check request by logging the Volley error and reporting a
 * network-failure result to the shared response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class CameraCheckErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    CameraCheckErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse checkCamera: " + volleyError.toString());
        // The result is built from the fixed strings "0" and "NETWORK_FAIL".
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        // The second argument is null because a failed request has no status data to pass on.
        this.restfulApis.responseListener.onCameraChecked(restfulResult, null);
    }
}
