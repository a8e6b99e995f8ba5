package com.tutk.smarthome.cmdtype;

/**
 * Reply to command 6: the state of every outlet.
 */
public class SHACMDRESULT_4_Cmd_6_AllSwitcherStatus extends SHACMDRESULT {
	public static class AllSwitcherStatus {
		public int nNumOfTotalSwtStatus;
		public boolean[] pTotalSwtStatus;
	}

	public AllSwitcherStatus _6_total_switcher_status = new AllSwitcherStatus();
}
