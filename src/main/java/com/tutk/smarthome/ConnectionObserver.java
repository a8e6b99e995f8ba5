package com.tutk.smarthome;

/**
 * Told by IOTCHomeAutomationCtrl, on the main thread, how a device's connection goes and what its
 * RDT channel carries.
 */
public interface ConnectionObserver {
	void timeoutIOTCConnect();

	void didFinishIOTCConnect(String uid, int sid);

	void timeoutRDTConnect();

	void didFinishRDTConnect(String uid, int rdtId, int sid);

	void onReadFromRDTChannel(String uid, int sid, int rdtId, byte[] frame);

	void onWriteToRDTChannel(int ret, String uid, int sid, int rdtId, byte[] frame);

	void onUpdateSessionCheck(String uid, int sid, int iotcRet, int rdtRet, Object info);
}
