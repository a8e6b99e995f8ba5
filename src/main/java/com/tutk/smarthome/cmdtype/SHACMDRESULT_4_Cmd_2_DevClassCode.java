package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.ClassCode;

/**
 * Reply to command 2: the device class code.
 */
public class SHACMDRESULT_4_Cmd_2_DevClassCode extends SHACMDRESULT {
	public ClassCode _2_usDevClassCode;
}
