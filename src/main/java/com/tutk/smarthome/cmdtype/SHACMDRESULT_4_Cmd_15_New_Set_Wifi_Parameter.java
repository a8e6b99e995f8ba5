package com.tutk.smarthome.cmdtype;

/**
 * Reply to command 15: the result of setting the Wi-Fi network.
 */
public class SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter extends SHACMDRESULT {
	public static class NewSetWifiParameter {
		public short pResponse;
	}

	public NewSetWifiParameter _15_new_set_wifi_parameter = new NewSetWifiParameter();
}
