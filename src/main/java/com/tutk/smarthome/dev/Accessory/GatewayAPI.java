package com.tutk.smarthome.dev.Accessory;

/**
 * What the gateway itself (AID 0) offer. Accessories of other kinds throw NoSuchMethodException.
 */
public interface GatewayAPI {
	int getArm() throws NoSuchMethodException;
	void setArm(int arm) throws NoSuchMethodException;
	int getLast_mode() throws NoSuchMethodException;
	void setLast_mode(int mode) throws NoSuchMethodException;
	int getAlarming_Status() throws NoSuchMethodException;
}
