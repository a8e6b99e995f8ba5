/*
 * Handles a failed camera-setting fetch by logging the Volley error and giving the shared response
 * listener a network-failure result.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class CameraSettingErrorListener implements Response.ErrorListener {
    final DeviceRestfulAPIs restfulApis;

    CameraSettingErrorListener(DeviceRestfulAPIs deviceRestfulAPIs) {
        this.restfulApis = deviceRestfulAPIs;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        DeviceRestfulAPIs.logDebug("onErrorResponse getCameraSetting: " + volleyError.toString());
        // The result is built from the fixed strings "0" and "NETWORK_FAIL".
        RestfulResult restfulResult = new RestfulResult("0", "NETWORK_FAIL");
        // The setting argument is null because a failed request returns no settings to pass on.
        this.restfulApis.responseListener.onCameraSettingGetted(restfulResult, null);
    }
}
