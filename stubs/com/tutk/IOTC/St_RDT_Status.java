/* Stand-in for the device SDK's RDT channel status (com.tutk.IOTC, not served). */
package com.tutk.IOTC;

public class St_RDT_Status {
	public int BufSizeInSendQueue;
}
