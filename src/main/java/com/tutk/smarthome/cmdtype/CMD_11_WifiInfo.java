package com.tutk.smarthome.cmdtype;

/**
 * One network of a command 11 reply. The arrays are filled in place, sized by the command
 * definition.
 */
public class CMD_11_WifiInfo {
	public byte[] pSSID = new byte[CommandSettings.getDefine().getCmd11SSIDLength()];
	public byte[] pSecurity = new byte[CommandSettings.getDefine().getCmd11SecurityLength()];
	public int nSignal;
}
