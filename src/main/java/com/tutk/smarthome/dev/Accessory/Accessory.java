package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLightingAPI;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangPlugAPI;

import java.util.ArrayList;

/**
 * Extends every device-family API, so each implementation must supply all of their methods, even
 * those its own device type lacks.
 */
public interface Accessory  extends LightingAPI, SmartPlugAPI, SampoAirConditionerAPI, TriggeredTypeAPI, DayangLightingAPI, DayangPlugAPI, GatewayAPI{
	/**
	 * primary key in database
	 */
	long getDatabasePrimaryKey();
	/**
	 * primary key in database
	 */
	void setDatabasePrimaryKey(long primary_key);
	/**
	 * get current IOTCHomeAutomationCtrl which connect to gateway/accessory
	 */
	IOTCHomeAutomationCtrl getIotcHACtrl();
	/**
	 * set IOTCHomeAutomationCtrl which connect to gateway/accessory
	 */
	void setIotcHACtrl(IOTCHomeAutomationCtrl iotcHACtrl);
	/**
	 * check accessory information is equal or not
	 */
	boolean equals(Accessory accessory);
	/**
	 * get accessory name
	 * @return get accessory name
	 */
	String getName();
	/**
	 * set accessory name
	 * @return the return status of sending accessory's name
	 */
	int setAccessoryName(String name);
	/**
	 * get accessory UID
	 */
	String getUID();
	/**
	 * get accessory type
	 */
	AccessoryType getType();
	/**
	 * get accessory avatar path
	 * @return get accessory avatar path
	 */
	String getAvatorPath();
	/**
	 * set accessory avatar path
	 */
	void setAvatorPath(String path);
	
	/**
	 * change accessory's access password
	 */
	void sendChangePassword(String newPassword,String oldPassword,String extra);
	/**
	 * get ID of accessory
	 */
	int getAID();
	/**
	 * get current accessory's status
	 */
	int getStatus();
	
	/**
	 * get current accessory's firmware upgrade status
	 */
	int getFWUpgradeStatus();
	/**
	 * get current accessory's firmware version
	 */
	String getFWVersion();
	
	/**
	 * send a CMD27 packet to current Accessory
	 * @return the return status of sending the command
	 */
	int sendCMD27QueryFunction() throws NoSuchMethodException;
	/**
	 * get accessory's function amount
	 */
	int getFunctionAmount();
	/**
	 * set accessory's function amount
	 */
	void setFunctionAmount(int FunctionAmount);
	/**
	 * get accessory's Functions's status
	 */
	ArrayList<Function_Status> getFunctionStatus();
	/**
	 * to start to execute a firmware upgrade process
	 * @return the return status of starting the process
	 */
	int startFWUpgrade();
	
}
