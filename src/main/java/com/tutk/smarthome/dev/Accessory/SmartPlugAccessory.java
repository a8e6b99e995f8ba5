/*
 * Holds a smart plug's on/off state and its power, current and voltage readings, and builds
 * commands for it. editAccessory walks the inherited functionStatus entries, decodes each value
 * through AccessoryFactory, and routes it by function code to the setters. Those setters store
 * each reading as an "integer.fraction" string built by parsePoint. sendChangeSmartPlugOpenStatus
 * goes the other way: it packs a new state into one AccessoryDataInfo and sends it through
 * iotcHACtrl with this accessory's uid.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.cmdtype.CommandSettings;

import java.util.ArrayList;

public class SmartPlugAccessory extends AccessoryBase {
	private int openStatus;
	/**
	 * Readings are kept as display strings and stay null until the matching setter runs.
	 */
	private String watt, ampere, volt;

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(CommandSettings.getDefine().getPlugFunctionCode());
	}

	@Override
	public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {
		iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
	}

	@Override
	public void sendChangeSmartPlugOpenStatus(int openStatus) {
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		// Function code 2 is one of the codes editAccessory reads the open status from; it is sent
		// here with a single value.
		accessoryDataInfo.nFunctionCode = 0x2;
		accessoryDataInfo.nFunctionCodeAmount = 1;
		accessoryDataInfo.pFunctionCodeInfo.add((short) openStatus);
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(accessoryDataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo);
	}

	@Override
	public void setSmartPlugOpenStatus(int openStatus) throws NoSuchMethodException {
		this.openStatus = openStatus;
	}

	@Override
	public int getSmartPlugOpenStatus() throws NoSuchMethodException {
		return this.openStatus;
	}

	public void setWatt(int Watt, int pointWatt) {
		// For example, setWatt(12, 5) stores "12.0005", and setWatt(12, 1234) stores "12.1234".
		this.watt = String.valueOf(Watt) + "." + parsePoint(pointWatt);
	}

	public void setAmpere(int Ampere, int pointAmpere) {
		this.ampere = String.valueOf(Ampere) + "." + parsePoint(pointAmpere);
	}

	public void setVolt(int Volt, int pointVolt) {
		this.volt = String.valueOf(Volt) + "." + parsePoint(pointVolt);
	}

	/**
	 * Left-pads the fractional part to four digits: 7 gives "0007", 45 gives "0045" and 123 gives
	 * "0123". Values of 1000 or more are kept whole, so 12345 gives "12345".
	 */
	public String parsePoint(int pointValue) {
		String sPoint = "";

		if (pointValue < 10) {
			sPoint = sPoint + "000" + String.valueOf(pointValue);
		} else if (pointValue < 100) {
			sPoint = sPoint + "00" + String.valueOf(pointValue);
		} else if (pointValue < 1000) {
			sPoint = sPoint + "0" + String.valueOf(pointValue);
		} else {
			sPoint = String.valueOf(pointValue);
		}

		return sPoint;
	}

	@Override
	public String getWatt() throws NoSuchMethodException {
		return this.watt;
	}

	@Override
	public String getAmpere() throws NoSuchMethodException {
		return this.ampere;
	}

	@Override
	public String getVolt() throws NoSuchMethodException {
		return this.volt;
	}

	/**
	 * Updates the accessory in place and returns the same object. It reads the first
	 * functionAmount entries of functionStatus, so the list must hold at least that many. An entry
	 * whose decoded value is null is skipped.
	 */
	public static SmartPlugAccessory editAccessory(SmartPlugAccessory accessory) {
		for (int kCount = 0; kCount < accessory.functionAmount; kCount++) {
			byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
			if (parse_V_FCI != null) {
				try {
					// In this first pass, both codes of each pair (1/2, 3/4, 5/6, 7/8, FD/FE) feed
					// the same field.
					switch (accessory.functionStatus.get(kCount).nFunctionCode) {
					case 0x1:
					case 0x2:
						// parse_V_FCI[0] is a byte, so a value above 127 reaches the setter as a
						// negative int.
						accessory.setSmartPlugOpenStatus(parse_V_FCI[0]);
						break;
					case 0x3:
					case 0x4:
						// With an amount of 1, the first byte is the whole part and the fraction
						// is zero. With an amount of 2, the two-int conversion supplies the whole
						// and fractional parts when the decoded length is 2; otherwise the first
						// byte is used alone. Any other amount leaves the reading unchanged.
						switch (accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
						case 0x1:
							if (parse_V_FCI.length == accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
								accessory.setWatt(parse_V_FCI[0], 0);
							}

							break;
						case 0x2:
							if (parse_V_FCI.length == accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
								int[] parse_V_FCI_Watt = AccessoryFactory
										.byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus.get(
												kCount));
								accessory.setWatt(parse_V_FCI_Watt[0], parse_V_FCI_Watt[1]);
							} else {
								accessory.setWatt(parse_V_FCI[0], 0);
							}
							break;
						}
						break;
					case 0x5:
					case 0x6:
						switch (accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
						case 0x1:
							if (parse_V_FCI.length == accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
								accessory.setAmpere(parse_V_FCI[0], 0);
							}

							break;
						case 0x2:
							if (parse_V_FCI.length == accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
								int[] parse_V_FCI_Ampere = AccessoryFactory
										.byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus.get(
												kCount));
								accessory.setAmpere(parse_V_FCI_Ampere[0], parse_V_FCI_Ampere[1]);
							} else {
								accessory.setAmpere(parse_V_FCI[0], 0);
							}
							break;
						}
						break;
					case 0x7:
					case 0x8:
						switch (accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
						case 0x1:
							if (parse_V_FCI.length == accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
								accessory.setVolt(parse_V_FCI[0], 0);
							}

							break;
						case 0x2:
							if (parse_V_FCI.length == accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
								int[] parse_V_FCI_Volt = AccessoryFactory
										.byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus.get(
												kCount));
								accessory.setVolt(parse_V_FCI_Volt[0], parse_V_FCI_Volt[1]);
							} else {
								accessory.setVolt(parse_V_FCI[0], 0);
							}
							break;
						}
						break;
					// The name comes from the raw _V_FCI bytes, not from the decoded array.
					case 0xFD:
					case 0xFE:
						accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
						break;
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}

		// The second pass reapplies only the even codes and calls the two-int conversion for every
		// reading, whatever the amount. Where both passes match an entry, the values set here
		// replace those from the first pass.
		for (int kCount = 0; kCount < accessory.functionAmount; kCount++) {
			byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
			if (parse_V_FCI != null) {
				try {
					switch (accessory.functionStatus.get(kCount).nFunctionCode) {
					case 0x2:
						accessory.setSmartPlugOpenStatus(parse_V_FCI[0]);
						break;
					case 0x4:
						int[] parse_V_FCI_Watt = AccessoryFactory
								.byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus.get(kCount));
						accessory.setWatt(parse_V_FCI_Watt[0], parse_V_FCI_Watt[1]);
						break;
					case 0x6:
						int[] parse_V_FCI_Ampere = AccessoryFactory
								.byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus.get(kCount));
						accessory.setAmpere(parse_V_FCI_Ampere[0], parse_V_FCI_Ampere[1]);
						break;
					case 0x8:
						int[] parse_V_FCI_Volt = AccessoryFactory
								.byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus.get(kCount));
						accessory.setVolt(parse_V_FCI_Volt[0], parse_V_FCI_Volt[1]);
						break;
					case 0xFE:
						accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
						break;
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}

		return accessory;
	}
}
