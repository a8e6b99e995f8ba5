package com.tutk.smarthome.cmdtype;

/**
 * Reply to command 5: one outlet after switching.
 */
public class SHACMDRESULT_4_Cmd_5_SwitcherStatus extends SHACMDRESULT {
	public static class SwitcherStatus {
		public byte index;
		public boolean isON;
	}

	public SwitcherStatus _5_switcher_status = new SwitcherStatus();
}
