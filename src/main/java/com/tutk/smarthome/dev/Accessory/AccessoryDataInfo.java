package com.tutk.smarthome.dev.Accessory;

import java.util.ArrayList;

/**
 * One accessory's function values as commands 26, 27, 28 and 30 carry them.
 */
public class AccessoryDataInfo {
	public int nAID;
	public AccessoryType nAccessoryType;
	public int nFunctionCode;
	public int nFunctionCodeAmount;
	public int nFunctionAmount;
	public ArrayList<Short> pFunctionCodeInfo = new ArrayList<Short>();
	/** Command 26: one message setting per function. */
	public ArrayList<FunctionMessage> pFunction_message = new ArrayList<FunctionMessage>();

	public static class FunctionMessage {
		public int nFunctionCode;
		public int nMessage;
		public long pLast_AlterTime;
	}
}
