/*
 * Immutable pair of a status code and an error string for one request.
 */
package com.tutk.apis;

public class RestfulResult {
	public final String mStatusCode;
	public final String mError;

	public RestfulResult(String statusCode, String error) {
		mStatusCode = statusCode;
		mError = error;
	}
}
