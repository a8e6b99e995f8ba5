package com.tutk.smarthome.cmdtype;

/**
 * Command 32, sent by the device: accessory state changes, in parts.
 */
public class SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function extends SHACMDRESULT {
	public int sid;
	public int nTotalcount;
	public int nCountIndex;
	public int nAmount;
	public byte[] p_N_DataInfo;
	public boolean isLastCMD;
}
