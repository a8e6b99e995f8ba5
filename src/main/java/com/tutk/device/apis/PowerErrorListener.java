/*
 * Handles a failed power query by logging the Volley error and reporting a network-failure result
 * to the API object's response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class PowerErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    PowerErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse getPower: " + volleyError.toString());
        // The result is built from the fixed strings "0" and "NETWORK_FAIL".
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        // The power argument is null because a failed request gives no reading to pass on.
        this.restfulApis.responseListener.onPowerGetted(restfulResult, null);
    }
}
