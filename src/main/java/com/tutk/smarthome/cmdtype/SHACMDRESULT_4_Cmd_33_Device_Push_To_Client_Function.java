package com.tutk.smarthome.cmdtype;

/**
 * Command 33, sent by the device: state changes, in parts.
 */
public class SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function extends SHACMDRESULT {
	public int sid;
	public int nTotalcount;
	public int nCountIndex;
	public int nAmount;
	public byte[] p_N_DataInfo;
	public boolean isLastCMD;
}
