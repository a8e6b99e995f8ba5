package com.tutk.smarthome.dev.Accessory;

import com.tutk.IOTC.Packet;

/**
 * One entry of a command 27 query: accessory id, type and function code, 6 bytes on the wire.
 */
public class _CMD_27_N_DataInfo {
	public int nAID;
	public AccessoryType nAccessoryType;
	public int nFunctionCode;

	public _CMD_27_N_DataInfo(int aid, AccessoryType type, int functionCode) {
		nAID = aid;
		nAccessoryType = type;
		nFunctionCode = functionCode;
	}

	public byte[] toByteArray() {
		byte[] bytes = new byte[6];
		bytes[0] = (byte) nAID;
		System.arraycopy(Packet.intToByteArray_Little(nAccessoryType.getTypeID()), 0, bytes, 1, 4);
		bytes[5] = (byte) nFunctionCode;
		return bytes;
	}
}
