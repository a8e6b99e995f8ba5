package com.tutk.smarthome.dev.Accessory;

/**
 * One record of a device push (commands 32 and 33): which accessory, its state and the operation
 * number. Status 1 means the accessory is raising an alarm.
 */
public class AccessoryDevicePushDataInfo {
	public int AID;
	public AccessoryType type;
	public int status;
	public int operationNumber;
}
