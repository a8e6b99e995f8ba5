/* Stand-in for a device SDK LAN search result (com.tutk.IOTC, not served). */
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID;
	public byte[] IP;
	public int port;
}
