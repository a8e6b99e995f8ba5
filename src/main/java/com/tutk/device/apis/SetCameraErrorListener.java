/*
 * Handles a failed camera-setting update by logging the Volley error and reporting a
 * network-failure result to the shared response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class SetCameraErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    SetCameraErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse getCameraSetting: " + volleyError.toString());
        // The result uses the fixed strings "0" and "NETWORK_FAIL".
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        // The callback takes only the result, so no data argument needs to be filled in on
        // failure.
        this.restfulApis.responseListener.onCameraSetted(restfulResult);
    }
}
