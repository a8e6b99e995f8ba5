package com.tutk.smarthome.cmdtype;

/**
 * Reply to command 8: 1 when the password was changed.
 */
public class SHACMDRESULT_4_Cmd_8_Change_Password extends SHACMDRESULT {
	public static class ChangePassword {
		public short pChange_Password_Response;
	}

	public ChangePassword _8_change_password = new ChangePassword();
}
