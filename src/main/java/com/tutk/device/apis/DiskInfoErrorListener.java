/*
 * Handles a failed storage check by logging the Volley error and reporting a network-failure
 * result to the shared response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class DiskInfoErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    DiskInfoErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse checkStorage: " + volleyError.toString());
        // The result is built from the fixed strings "0" and "NETWORK_FAIL".
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        // Both data arguments are null, since a failed request has no disk details to report.
        this.restfulApis.responseListener.onDiskInfoGetted(restfulResult, null, null);
    }
}
