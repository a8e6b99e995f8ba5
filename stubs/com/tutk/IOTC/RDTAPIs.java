/*
 * Stand-in for the device SDK's RDT channel API (com.tutk.IOTC, not served): channels over the
 * sessions of the simulated network (SimulatedNetwork), the members the app calls. Needs no
 * RDT_Initialize.
 */
package com.tutk.IOTC;

public class RDTAPIs {

	public static int RDT_Initialize() {
		return 0;
	}

	public static int RDT_DeInitialize() {
		return 0;
	}

	public static int RDT_GetRDTApiVer() {
		return 0x01000000;
	}

	public static int RDT_Create(int sid, int timeoutMs, int channelIndex) {
		return SimulatedNetwork.createChannel(sid);
	}

	public static int RDT_Abort(int rdt) {
		return SimulatedNetwork.destroy(rdt);
	}

	public static int RDT_Destroy(int rdt) {
		return SimulatedNetwork.destroy(rdt);
	}

	public static int RDT_Write(int rdt, byte[] buf, int length) {
		return SimulatedNetwork.write(rdt, buf, length);
	}

	/** Waits up to timeoutMs for length bytes: the count read, RDT_ER_TIMEOUT when none came, or the error that ended the channel. */
	public static int RDT_Read(int rdt, byte[] buf, int length, int timeoutMs) {
		SimulatedNetwork.RdtChannel channel = SimulatedNetwork.channel(rdt);
		return channel == null ? SimulatedNetwork.RDT_ER_INVALID_RDT_ID : channel.read(buf, length, timeoutMs);
	}

	public static int RDT_Status_Check(int rdt, St_RDT_Status status) {
		SimulatedNetwork.RdtChannel channel = SimulatedNetwork.channel(rdt);
		if (channel == null)
			return SimulatedNetwork.RDT_ER_INVALID_RDT_ID;
		status.BufSizeInSendQueue = 0;
		return channel.session.device.isOnline() ? 0 : SimulatedNetwork.IOTC_ER_REMOTE_TIMEOUT_DISCONNECT;
	}
}
