/*
 * Callback contract for cloud device tasks, reporting a UID, a RESP_ result code and a message.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

public interface VSaaSTaskListener 
{
	static final int RESP_SUCCESS              = 1;
	static final int RESP_FAIL                 = -1;
	static final int RESP_ERROR                = -2;					
	public void onResponse(String uid, int result, String msg);
}
