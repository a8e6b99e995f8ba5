/*
 * Handles a failed firmware-update request: the Volley error is logged and a network-failure
 * result goes to the API object's response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class PcxFirmwareErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    PcxFirmwareErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse UpdatePCXFirmware: " + volleyError.toString());
        // The result uses the fixed strings "0" and "NETWORK_FAIL"; no reply body exists on this
        // path.
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        this.restfulApis.responseListener.onUpdatePCXFirmwareGetted(restfulResult);
    }
}
