/*
 * Volley error callback for a delete that reports any network error as a RestfulResult of "0" and
 * "NETWORK_FAIL" for the captured path, to the owner's main response listener only.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class DeleteErrorListener implements Response.ErrorListener {
	final DeviceRestfulAPIs owner;
	
	private final String path;

	DeleteErrorListener(DeviceRestfulAPIs owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		DeviceRestfulAPIs.logDebug("onErrorResponse delete: " + error.toString());
		RestfulResult result = new RestfulResult("0", "NETWORK_FAIL");
		owner.responseListener.onFileRemoved(result, path);
	}
}
