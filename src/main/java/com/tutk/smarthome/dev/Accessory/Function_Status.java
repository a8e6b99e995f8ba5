package com.tutk.smarthome.dev.Accessory;

/**
 * One function of an accessory: its code, how many values it has, and the values as sent (two
 * bytes each, low byte first).
 */
public class Function_Status {
	public int nFunctionCode;
	public int nFunctionCodeAmount;
	public byte[] _V_FCI;
}
