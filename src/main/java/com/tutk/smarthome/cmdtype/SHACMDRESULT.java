package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.CMDType;

/**
 * A parsed device frame: its length field, operation and stage. Each command's reply extends it.
 */
public class SHACMDRESULT {
	public int cmdLength;
	public CMDType operation;
	public byte stage;
}
