/*
 * Handles a failed SSID-list fetch by logging the Volley error and giving the shared response
 * listener a network-failure result.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class SsidListErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    SsidListErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse getSSIDList: " + volleyError.toString());
        // The result is built from the fixed strings "0" and "NETWORK_FAIL".
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        // The list argument is null because a failed request returns no networks to pass on.
        this.restfulApis.responseListener.onSSIDListGetted(restfulResult, null);
    }
}
