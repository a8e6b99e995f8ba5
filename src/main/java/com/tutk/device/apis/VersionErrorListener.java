/*
 * Handles a failed version query by logging the Volley error and reporting a network-failure
 * result to the shared response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class VersionErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    VersionErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse getVersion: " + volleyError.toString());
        // The result uses the fixed strings "0" and "NETWORK_FAIL".
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        // The version argument is null because a failed request carries no version data.
        this.restfulApis.responseListener.onVersionGetted(restfulResult, null);
    }
}
