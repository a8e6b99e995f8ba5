/*
 * Volley success callback for a move check that logs the JSON reply. A result parser then reports
 * it, with the captured source path, target path and overwrite flag, to the owner's main response
 * listener.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class CheckMoveResponseListener implements Response.Listener<JSONObject> {
	final DeviceRestfulAPIs owner;

	private final String sourcePath;
	private final String targetPath;
	private final boolean overwrite;
	
	CheckMoveResponseListener(DeviceRestfulAPIs owner, String sourcePath, String targetPath, boolean overwrite) {
		this.owner = owner;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.overwrite = overwrite;
	}

	@Override
	public final void onResponse(JSONObject response) {
		DeviceRestfulAPIs.logDebug("onResponse checkmove: " + response.toString());
		DeviceRestfulAPIsResultParser parser = new DeviceRestfulAPIsResultParser(owner.responseListener);		
		parser.parseCheckMoveResponse(response, sourcePath, targetPath, overwrite);
		
		// A parser reports only to the listener it was built with, so the optional second listener
		// gets its own parser over the same reply.
		if(owner.checkMoveAndCopyListener != null) {
			parser = new DeviceRestfulAPIsResultParser(owner.checkMoveAndCopyListener);		
			parser.parseCheckMoveResponse(response, sourcePath, targetPath, overwrite);
		}
	}	
}
