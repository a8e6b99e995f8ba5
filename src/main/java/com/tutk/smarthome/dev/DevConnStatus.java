package com.tutk.smarthome.dev;

/**
 * A device's connection state as the screens show it.
 */
public enum DevConnStatus {
	DevDisconnected(0),
	DevConnecting(1),
	DevConnected(2),
	DevConntError(3),
	DevConntTimeout(4),
	DevConntPwdError(5);

	private final int value;

	DevConnStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
