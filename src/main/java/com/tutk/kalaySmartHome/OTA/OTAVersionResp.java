/*
 * Holds the fields parsed from a firmware version server reply.
 */
package com.tutk.kalaySmartHome.OTA;

public class OTAVersionResp {
	public String description = "";
	public String summary = "";
	public String version = "";
	public String url = "";
	public String app_version = "";
}
