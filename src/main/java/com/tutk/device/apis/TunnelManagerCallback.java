/*
 * Callback contract for tunnel events on a device: connect, disconnect and error, each tagged with
 * the device id. The int constants are the result codes, where 0 is success and each failure code
 * is negative.
 */
package com.tutk.device.apis;

public interface TunnelManagerCallback {
	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_TUNNEL_INIT_ERROR = -1;
	public static final int RESULT_CODE_TUNNEL_CONNECT_ERROR = -2;
	public static final int RESULT_CODE_RDT_CREATE_ERROR = -3;
	public static final int RESULT_CODE_TUNNEL_PORT_MAPPING_ERROR = -4;
	public static final int RESULT_CODE_TUNNEL_NO_DEVICE = -100;
	public static final int RESULT_CODE_TUNNEL_NO_NETWORK_CONNECTION = -101;
	
	void onTunnelConnected(long deviceId, DeviceTunnelInfo tunnel, int resultCode);
	void onTunnelDisconnected(long deviceId, int errorCode);
	void onTunnelError(long deviceId, int errorCode);
}
