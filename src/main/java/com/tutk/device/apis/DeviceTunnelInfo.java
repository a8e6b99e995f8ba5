/*
 * Holds the tunnel state for one device: its id, the address and session id of the current
 * connection, the local ports and channel indexes built over it, the connection status and session
 * mode, and two concurrent integer-to-integer maps. clearInfo puts everything except the id back
 * to disconnected values.
 */
package com.tutk.device.apis;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceTunnelInfo {
	
	public static int SESSION_MODE_NONE = -1;
	public static int SESSION_MODE_P2P = 0;
	public static int SESSION_MODE_RELAY = 1;
	public static int SESSION_MODE_LAN = 2; 
	public static String INTERNAL_IP_ADDRESS = "127.0.0.1";
	public final long mDeviceId;
	public final ConcurrentHashMap<Integer, Integer> mTunnepLocalPortIndexMap;
	public final ConcurrentHashMap<Integer, Integer> mRDTChannelIndexMap;
	
	//connect info
	public String mDeviceAddress = INTERNAL_IP_ADDRESS;
	/**
	 * -30000 marks no session, and clearInfo writes the same value back, so the two must be kept
	 * in step.
	 */
	public int mSessionId = -30000;		//NONE_SESSION_ID
	
	//built-channel info
	public int mLocalRestfulMappingPort;
	public int mLocalHttpdMappingPort;
	public int mRDTCommandChannelIndex;
	public int mRDTUploadChannelIndex;
	public int mRDTDownloadChannelIndex;
	public int mLocalFTPMappingPort;
	
	//status info
	public boolean mIsConnected = false;		//device status	
	public int mSessionMode = SESSION_MODE_NONE;
	
	public DeviceTunnelInfo(long deviceId) {
		mDeviceId = deviceId;
		mTunnepLocalPortIndexMap = new ConcurrentHashMap<Integer, Integer>();
		mRDTChannelIndexMap = new ConcurrentHashMap<Integer, Integer>();
	}
	
	/**
	 * Channel indexes are reset to -1 here, while a new object starts them at the field default of
	 * 0. mLocalFTPMappingPort is not touched by this method.
	 */
	public void clearInfo(){
		mSessionId = -30000;
		mLocalRestfulMappingPort = 0;
		mLocalHttpdMappingPort = 0;
		mRDTCommandChannelIndex = -1;
		mRDTDownloadChannelIndex = -1;
		mRDTUploadChannelIndex = -1;
		mTunnepLocalPortIndexMap.clear();
		mRDTChannelIndexMap.clear();
		mIsConnected = false;
		mSessionMode = SESSION_MODE_NONE;
		mDeviceAddress = INTERNAL_IP_ADDRESS;
	}
}
