package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.Accessory.AccessoryType;

/**
 * Field widths and function code lists of the device protocol. A product replaces it through
 * CommandSettings.setCustomCommand.
 */
public class BaseCommandDefine {

	/** The GET codes a plug is queried with: on/off, watt, ampere, volt. */
	private static final int[] PLUG_FUNCTION_CODE = { 0x01, 0x03, 0x05, 0x07 };

	/** The GET codes a sensor is queried with: on/off, status, trigger, alarm, SOS, power. */
	private static final int[] PIR_FUNCTION_CODE = { 0x01, 0x03, 0x05, 0x07, 0x09, 0x0b };

	public int getCmd11SSIDLength() {
		return 32;
	}

	public int getCmd11SecurityLength() {
		return 16;
	}

	/** The query chain copies a 128-byte SSID field into the command 15 body. */
	public int getCmd15SSIDLength() {
		return 128;
	}

	public int[] getPlugFunctionCode() {
		return PLUG_FUNCTION_CODE;
	}

	public int[] getPIRFunctionCode() {
		return PIR_FUNCTION_CODE;
	}

	/** Bytes per value of a function code in command 27/28/30 data. */
	public int getFunctionCodeTransferCodeLength(AccessoryType type, int functionCode) {
		return 2;
	}
}
