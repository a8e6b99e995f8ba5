/*
 * Handles a failed ping by logging the Volley error and passing a network-failure result to the
 * shared response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class PingErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    PingErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse ping: " + volleyError.toString());
        // The result carries the fixed strings "0" and "NETWORK_FAIL", since there is no reply to
        // parse.
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        // The ping callback takes only the result, with no extra data argument.
        this.restfulApis.responseListener.onPinged(restfulResult);
    }
}
