package com.tutk.smarthome.cmdtype;

/**
 * A Wi-Fi network as the gateway screens show it. Two entries with the same SSID are the same
 * network, whatever their signal.
 */
public class _11_Wifilist {
	public String mSSID;
	public String mSecurity;
	public int nSignal;
	public int nWhich;

	@Override
	public boolean equals(Object o) {
		return o instanceof _11_Wifilist && mSSID != null && mSSID.equals(((_11_Wifilist) o).mSSID);
	}

	@Override
	public int hashCode() {
		return mSSID == null ? 0 : mSSID.hashCode();
	}
}
