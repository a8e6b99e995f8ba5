/*
 * Handles a failed storage-setting request by logging the Volley error and reporting a
 * network-failure result to the API object's response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class SetStorageErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    SetStorageErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse setStorage: " + volleyError.toString());
        // The result carries the fixed strings "0" and "NETWORK_FAIL".
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        // This callback takes only the result, with no data argument.
        this.restfulApis.responseListener.onDiskInfoSetted(restfulResult);
    }
}
