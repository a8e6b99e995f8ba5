package com.tutk.smarthome.dev;

/**
 * Told of a device's connection state, of the data read from and written to it, and of its
 * password check.
 */
public interface IRegisterSmartDevListener {
	void connectionStatusChanged(String uid, DevConnStatus status, int errorCode);

	void didCompleteReadData(String uid, int sid, int channel, int length, Object buffer);

	void didCompleteWriteData(int ret, String uid, int sid, int channel, int length, Object buffer);

	void didResponse_queryDevicePassword(String uid, short response);
}
