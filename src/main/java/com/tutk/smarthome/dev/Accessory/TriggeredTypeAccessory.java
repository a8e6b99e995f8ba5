/*
 * Keeps the state a triggered sensor reports: open status, trigger, alarm, SOS and power values,
 * the last trigger time, and a list of past trigger times. editAccessory decodes each
 * functionStatus entry through AccessoryFactory and dispatches it by function code to these
 * setters. Function queries use the PIR function code from CommandSettings through the base class,
 * and password changes go through iotcHACtrl.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.IOTC.Packet;
import com.tutk.smarthome.cmdtype.CommandSettings;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TriggeredTypeAccessory extends AccessoryBase {
	private int trigger, alarm, sos, power, openStatus;
	private String mLastTriggeredTime = "";
	private ArrayList<String> mTriggeredList = new ArrayList<String>();

	@Override
	public void setTriggeredTypeOpenStatus(int openStatus) {
		this.openStatus = openStatus;
	}

	@Override
	public int getTriggeredTypeOpenStatus() throws NoSuchMethodException {
		return this.openStatus;
	}

	public void setTrigger(int trigger) {
		this.trigger = trigger;
	}

	@Override
	public int getTrigger() throws NoSuchMethodException {
		return this.trigger;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public void setSOS(int sos) {
		this.sos = sos;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public void setLastTriggeredTime(byte[] time) {
		// The bytes are read as UTF-16 little-endian text and stored without further parsing.
		String sLastTriggeredTime = new String(time, Charset.forName("UTF-16LE"));
		mLastTriggeredTime = sLastTriggeredTime;
	}

	public String getLastTriggeredTime() {
		return mLastTriggeredTime;
	}

	/**
	 * Clears the list and rebuilds it, reading each 4-byte group of logData as seconds since the
	 * epoch; for example, 8 bytes yield two entries.
	 */
	public void setTriggeredList(byte[] logData) {
		mTriggeredList.clear();
		for (int i = 0; i < logData.length; i += 4) {
			long time = Packet.byteArrayToLong_Little2(logData, i);
			String dtFormat = "yyyy-MM-dd HH:mm:ss";
			// A new SimpleDateFormat is made for each entry, using the default time zone and
			// locale.
			SimpleDateFormat localTimeFormat = new SimpleDateFormat(dtFormat);
			// Seconds are multiplied by 1000 because Date takes milliseconds.
			Date date = new Date(time * 1000);
			mTriggeredList.add(localTimeFormat.format(date));
		}
	}

	public ArrayList<String> getTriggeredList() {
		return mTriggeredList;
	}

	@Override
	public int getAlarm() throws NoSuchMethodException {
		return this.alarm;
	}

	@Override
	public int getSOS() throws NoSuchMethodException {
		return this.sos;
	}

	@Override
	public int getPower() throws NoSuchMethodException {
		return this.power;
	}

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(CommandSettings.getDefine().getPIRFunctionCode());
	}

	@Override
	public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {
		iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
	}

	/**
	 * Package-private. It updates and returns the same object, reading the first functionAmount
	 * entries of functionStatus and skipping any whose decoded value is null.
	 */
	static TriggeredTypeAccessory editAccessory(TriggeredTypeAccessory accessory) {
		for (int kCount = 0; kCount < accessory.functionAmount; kCount++) {
			byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
			if (parse_V_FCI != null) {
				switch (accessory.functionStatus.get(kCount).nFunctionCode) {
				case 0x1:
				case 0x2:
					accessory.setTriggeredTypeOpenStatus(parse_V_FCI[0]);
					break;
				case 0x3:
				case 0x4:
					// Codes 3 and 4 write the inherited status field directly rather than through
					// a setter.
					accessory.status = parse_V_FCI[0];
					break;
				case 0x5:
				case 0x6:
					accessory.setTrigger(parse_V_FCI[0]);
					break;
				case 0x7:
				case 0x8:
					accessory.setAlarm(parse_V_FCI[0]);
					break;
				case 0x9:
				case 0xA:
					accessory.setSOS(parse_V_FCI[0]);
					break;
				case 0xB:
				case 0xC:
					accessory.setPower(parse_V_FCI[0]);
					break;
				// Codes 0xD and 0xF pass the raw _V_FCI bytes, but they are reached only when the
				// decoded array is non-null.
				case 0xD:
					accessory.setLastTriggeredTime(accessory.functionStatus.get(kCount)._V_FCI);
					break;
				case 0xF:
					accessory.setTriggeredList(accessory.functionStatus.get(kCount)._V_FCI);
					break;
				// The name, like the time fields, is taken from the raw bytes rather than from the
				// decoded array.
				case 0xFD:
				case 0xFE:
					accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
					break;
				}
			}
		}
		return accessory;
	}
}
