/*
 * Gives a plug's watt, ampere and volt readings as strings and its open status as an int, which
 * has both a setter and a send-change method.
 */
package com.tutk.smarthome.dev.Accessory;

/**
 * What plugs offer. Accessories of other kinds throw NoSuchMethodException.
 */
public interface SmartPlugAPI {
	int getSmartPlugOpenStatus() throws NoSuchMethodException;
	void setSmartPlugOpenStatus(int openStatus) throws NoSuchMethodException;
	void sendChangeSmartPlugOpenStatus(int openStatus) throws NoSuchMethodException;
	String getWatt() throws NoSuchMethodException;
	String getAmpere() throws NoSuchMethodException;
	String getVolt() throws NoSuchMethodException;
}
