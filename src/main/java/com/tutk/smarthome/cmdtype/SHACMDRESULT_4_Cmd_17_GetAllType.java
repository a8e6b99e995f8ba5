package com.tutk.smarthome.cmdtype;

import java.util.ArrayList;

/**
 * Reply to command 17: the accessory types the gateway knows.
 */
public class SHACMDRESULT_4_Cmd_17_GetAllType extends SHACMDRESULT {
	public static class GetAllType {
		public int nNumOfGetAllType;
		public ArrayList<Integer> pGetAllType = new ArrayList<Integer>();
	}

	public GetAllType _17_get_all_type = new GetAllType();
}
