/* Stand-in for a device SDK LAN search result with the device's name (com.tutk.IOTC, not served). */
package com.tutk.IOTC;

public class st_LanSearchInfo2 {
	public byte[] UID;
	public byte[] IP;
	public byte[] DeviceName;
	public int port;
}
