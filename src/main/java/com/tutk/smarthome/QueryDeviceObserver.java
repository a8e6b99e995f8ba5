package com.tutk.smarthome;

import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;

/**
 * Told what a device query found: class code and product name, the password check (1 is right)
 * and the Wi-Fi setting; or that it failed (main -1 IOTC, -2 RDT; sub the SDK's code) or timed
 * out.
 */
public interface QueryDeviceObserver {
	void queryDeviceTimeOut();

	void queryDeviceCompleted(String productName, ClassCode classCode);

	void queryDeviceFailed(int main, int sub);

	void queryDevicePasswordCompleted(String password, short response);

	void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> wifiList, int setWiFiResponse);
}
