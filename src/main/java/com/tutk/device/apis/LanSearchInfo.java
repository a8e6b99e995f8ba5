/*
 * Plain holder for one LAN search result, filled by IOTCApiUtils.
 */
package com.tutk.device.apis;

public class LanSearchInfo {
	public String mUID = null;
	public String mIP = null;
	public int mPort = 0;
	public String mDeviceName = null;
}
