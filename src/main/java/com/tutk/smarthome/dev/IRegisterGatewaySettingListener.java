package com.tutk.smarthome.dev;

/**
 * Told whether a gateway setting (such as command 8, the password) was taken.
 */
public interface IRegisterGatewaySettingListener {
	void receiveGatewaySetting(String uid, CMDType operation, boolean ok);
}
