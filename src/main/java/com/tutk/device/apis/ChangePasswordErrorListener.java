/*
 * Turns a failed change-password request into a callback: any Volley error becomes a
 * network-failure result, delivered with both passwords the request was sent with.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class ChangePasswordErrorListener implements Response.ErrorListener
{
	/**
	 * Held only to be handed back unchanged to onPasswordChanged, so the receiver can tell which
	 * change failed.
	 */
	private final String newPassword;
	private final String oldPassword;
	final DeviceRestfulAPIs apis;

	ChangePasswordErrorListener( DeviceRestfulAPIs apis, String oldPassword, String newPassword )
	{
		this.apis = apis;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public final void onErrorResponse( VolleyError error )
	{
		DeviceRestfulAPIs outer = this.apis;
		DeviceRestfulAPIs.logDebug( (new StringBuilder( "onErrorResponse changeBoxPassword: " )).append( error.toString() ).toString());
		// Every error, whether a timeout, no connection or an HTTP error status, maps to the same
		// "0"/"NETWORK_FAIL" result, and only the debug log keeps the error text.
		RestfulResult result = new RestfulResult( "0", "NETWORK_FAIL");
		this.apis . responseListener. onPasswordChanged( result, this.oldPassword, this.newPassword);
	}
}
