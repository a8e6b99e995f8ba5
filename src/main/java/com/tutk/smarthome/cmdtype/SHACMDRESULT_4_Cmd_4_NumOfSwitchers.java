package com.tutk.smarthome.cmdtype;

/**
 * Reply to command 4: how many outlets the device has.
 */
public class SHACMDRESULT_4_Cmd_4_NumOfSwitchers extends SHACMDRESULT {
	public short _4_numOfSwitchers;
}
