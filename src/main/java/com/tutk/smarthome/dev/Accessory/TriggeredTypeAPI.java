package com.tutk.smarthome.dev.Accessory;

/**
 * What sensors offer. Accessories of other kinds throw NoSuchMethodException.
 */
public interface TriggeredTypeAPI {
	int getTrigger() throws NoSuchMethodException;
	int getAlarm() throws NoSuchMethodException;
	int getSOS() throws NoSuchMethodException;
	int getPower() throws NoSuchMethodException;
	int getTriggeredTypeOpenStatus() throws NoSuchMethodException;
	void setTriggeredTypeOpenStatus(int openStatus) throws NoSuchMethodException;
}
