package com.tutk.smarthome.cmdtype;

/**
 * Reply to command 16: the Wi-Fi network the device uses. The arrays are filled in place, so their sizes are the field widths of the reply.
 */
public class SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter extends SHACMDRESULT {
	public static class GetWifiParameter {
		public byte[] pSSID = new byte[32];
		public byte[] pMac_Addr = new byte[6];
		public int pSecurity_Mode;
		public int pEncryption_Type;
		public byte[] pPass_Phrase = new byte[64];
	}

	public GetWifiParameter _16_get_wifi_parameter = new GetWifiParameter();
}
