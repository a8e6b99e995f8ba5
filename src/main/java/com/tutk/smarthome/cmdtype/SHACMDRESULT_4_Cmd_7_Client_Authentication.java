package com.tutk.smarthome.cmdtype;

/**
 * Reply to command 7: 1 when the password is right.
 */
public class SHACMDRESULT_4_Cmd_7_Client_Authentication extends SHACMDRESULT {
	public static class Password {
		public short pResponse;
	}

	public Password _7_password = new Password();
}
