/*
 * Volley success callback for a password change that logs the JSON reply and passes it, with the
 * old and new password captured at construction, to a new result parser bound to the owner's main
 * response listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class ChangePasswordResponseListener implements Response.Listener<JSONObject> {

	final DeviceRestfulAPIs owner;

	private final String oldPassword;
	private final String newPassword;

	ChangePasswordResponseListener(DeviceRestfulAPIs owner, String oldPassword, String newPassword) {
		this.owner = owner;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public final void onResponse(JSONObject response) {
		DeviceRestfulAPIs.logDebug("onResponse changeBoxPassword: " + response.toString());
		DeviceRestfulAPIsResultParser parser = new DeviceRestfulAPIsResultParser(owner.responseListener);		
		parser.parseChangePasswordResponse(response, oldPassword, newPassword);
	}
}
