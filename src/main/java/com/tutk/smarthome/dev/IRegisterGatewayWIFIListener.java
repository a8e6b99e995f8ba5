package com.tutk.smarthome.dev;

import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype._11_Wifilist;

import java.util.List;

/**
 * Told a gateway's Wi-Fi list (command 11), the result of setting its network (15) and the network
 * it uses (16).
 */
public interface IRegisterGatewayWIFIListener {
	void receiveWiFilist(String uid, List<_11_Wifilist> list);

	void receivesetWiFiResponse(String uid, short response);

	void receivesetGetWiFi(String uid, SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter.GetWifiParameter wifi);
}
