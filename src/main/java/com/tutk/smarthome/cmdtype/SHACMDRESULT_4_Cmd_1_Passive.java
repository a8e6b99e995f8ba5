package com.tutk.smarthome.cmdtype;

/**
 * Reply to command 1 (passive mode): product id, acknowledgement and the data.
 */
public class SHACMDRESULT_4_Cmd_1_Passive extends SHACMDRESULT {
	public static class Passive {
		public short usPID;
		public boolean bACK;
		public int nDataLen;
		public byte[] pData;
	}

	public Passive _1_passive = new Passive();
}
