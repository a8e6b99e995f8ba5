package com.tutk.smarthome.cmdtype;

/**
 * Reply to the accessory commands (19, 20, 24, 25, 26, 27, 28, 31): one part of a list; nParingStatus only for 19.
 */
public class SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE extends SHACMDRESULT {
	public int nParingStatus;
	public int nTotalcount;
	public int nCountIndex;
	public int nAmount;
	public byte[] p_N_DataInfo;
	public boolean isLastCMD;
}
