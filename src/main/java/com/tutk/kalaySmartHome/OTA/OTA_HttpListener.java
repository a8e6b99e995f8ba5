/*
 * Callback that receives a parsed firmware version reply, or null on failure.
 */
package com.tutk.kalaySmartHome.OTA;

public interface OTA_HttpListener {
	public abstract void onLatestFWVersionResp(OTAVersionResp resp);
}
