package com.tutk.smarthome.cmdtype;

import java.util.ArrayList;

/**
 * One reply to command 11: a part of the Wi-Fi list; the list is whole when nRespIndex + 1 == nRespTotal.
 */
public class SHACMDRESULT_4_Cmd_11_Get_Wifi_List extends SHACMDRESULT {
	public static class GetWifiList {
		public short nSessionId;
		public int nRespIndex;
		public int nRespTotal;
		public int nAmount;
		public ArrayList<CMD_11_WifiInfo> pCMD11WifiInfo = new ArrayList<CMD_11_WifiInfo>();
	}

	public GetWifiList _11_get_wifi_list = new GetWifiList();
}
