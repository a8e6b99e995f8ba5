/* Stand-in for the device SDK's AV API set-up calls (com.tutk.IOTC, not served). */
package com.tutk.IOTC;

public class AVAPIs {

	public static int avInitialize(int maxChannels) {
		return 0;
	}

	public static int avDeInitialize() {
		return 0;
	}

	public static int avGetAVApiVer() {
		return 0x01000000;
	}
}
