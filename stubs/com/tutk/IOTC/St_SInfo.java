/* Stand-in for the device SDK's session information (com.tutk.IOTC, not served). */
package com.tutk.IOTC;

public class St_SInfo {
	/** 0 P2P, 1 relay, 2 LAN. */
	public byte Mode;
	public byte[] RemoteIP = new byte[47];
	public short RemotePort;
	public byte NatType;
}
