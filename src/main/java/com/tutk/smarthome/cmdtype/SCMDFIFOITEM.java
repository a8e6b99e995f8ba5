package com.tutk.smarthome.cmdtype;

/**
 * A frame waiting in a device's command FIFO, and how long the writer pauses after sending it.
 */
public class SCMDFIFOITEM {
	public byte[] data;
	public int nSleepInMS;

	public SCMDFIFOITEM(byte[] data, int nSleepInMS) {
		this.data = data;
		this.nSleepInMS = nSleepInMS;
	}
}
