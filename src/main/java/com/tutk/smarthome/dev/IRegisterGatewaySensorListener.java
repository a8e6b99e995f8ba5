package com.tutk.smarthome.dev;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;

import java.util.ArrayList;

/**
 * Told what a gateway reports of its accessories: their types (17), lists (19, 24, 31), deletions
 * (20), function values (27, 28), its version (29) and the reports it sends by itself (30, 32,
 * 33).
 */
public interface IRegisterGatewaySensorListener {
	void receiveSensorAllType(String uid, ArrayList<Integer> allType);

	void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessories, boolean isLast);

	void receiveDeleteAccessory(String uid, int amount, int[] aid);

	void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] dataInfo, boolean isLast);

	void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessories);

	void receive_29_DevVer(String uid);

	void receive_30_Device_Report(ArrayList<AccessoryDataInfo> report);

	void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> push);

	void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> push);
}
