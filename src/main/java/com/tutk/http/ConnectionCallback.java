/*
 * Callback that receives the status and raw text of an HTTP GET run by HttpGetTool.
 */
package com.tutk.http;

import com.tutk.device.DeviceControlResult;

public interface ConnectionCallback
{
	public void onWebServerOTAGetted(DeviceControlResult dcResult, String result);
}
