/*
 * Volley error callback for a move that turns any network error into a RestfulResult of "0" and
 * "NETWORK_FAIL". It reports that result with the captured source path, target path and overwrite
 * flag, plus 0 as the last argument.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class MoveErrorListener implements Response.ErrorListener {
	final DeviceRestfulAPIs owner;

	private final String sourcePath;
	private final String targetPath;
	private final boolean overwrite;
	
	MoveErrorListener(DeviceRestfulAPIs owner, String sourcePath, String targetPath, boolean overwrite) {
		this.owner = owner;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.overwrite = overwrite;
	}
	
	@Override
	public final void onErrorResponse(VolleyError error) {
		DeviceRestfulAPIs.logDebug("onErrorResponse move: " + error.toString());
		RestfulResult result = new RestfulResult("0", "NETWORK_FAIL");
		owner.responseListener.onFileMoved(result, sourcePath, targetPath, overwrite,  0);
		// The second listener is optional and is called only when set, after the main one.
		if(owner.checkMoveAndCopyListener != null) {
			owner.checkMoveAndCopyListener.onFileMoved(result, sourcePath, targetPath, overwrite, 0);
		}
	}
}
