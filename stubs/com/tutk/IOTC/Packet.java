/*
 * Stand-in for the device SDK's byte-order helpers (com.tutk.IOTC, not served): little-endian
 * conversions, the members the app calls.
 */
package com.tutk.IOTC;

public class Packet {

	public static int byteArrayToInt_Little(byte[] b) {
		return byteArrayToInt_Little(b, 0);
	}

	public static int byteArrayToInt_Little(byte[] b, int from) {
		return (b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8 | (b[from + 2] & 0xFF) << 16 | (b[from + 3] & 0xFF) << 24;
	}

	/** Four bytes, unsigned. */
	public static long byteArrayToLong_Little2(byte[] b, int from) {
		return byteArrayToInt_Little(b, from) & 0xFFFFFFFFL;
	}

	public static short byteArrayToShort_Little(byte[] b, int from) {
		return (short) ((b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8);
	}

	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	public static byte[] shortToByteArray_Little(short value) {
		return new byte[] { (byte) value, (byte) (value >>> 8) };
	}
}
