package com.tutk.smarthome.cmdtype;

/**
 * Reply to command 29: the device protocol version, three numbers.
 */
public class SHACMDRESULT_4_Cmd_29_DevVersion extends SHACMDRESULT {
	public char[] _29_usDevVersion;
}
