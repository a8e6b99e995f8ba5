/*
 * Parcelable value holder for a Wi-Fi configuration: mode, SSID, password, channel, security type
 * and a connected flag, all public and mutable. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them (mode, SSID, password, channel, security type, connected).
 * CREATOR routes unparcelling through WirelessNetworkInfoCreator back to that constructor.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WirelessNetworkInfo implements Parcelable{
	public static int WIRELESS_CLIENT_MODE = 0;
	public static int WIRELESS_ROUTER_MODE = 1;
			
		
	public static final int SECURITY_TYPE_NONE = 0;
	public static final int SECURITY_TYPE_WEP = 1;
	public static final int SECURITY_TYPE_WPA_WPA2 = 2;
	
	public static final int ERROR_WEP_LEAST_PASSWORD = 5;
	public static final int ERROR_WPA_WPA2_LEAST_PASSWORD = 8;
	
	public int mMode = 0;
	public String mSSID = null;
	public String mPassword = null;
	public int mChannel = 0;
	public int mSecurityType = 0;
	public boolean mConnected = false;
	
	public WirelessNetworkInfo(){};
	
	public WirelessNetworkInfo (Parcel src) {
		mMode = src.readInt();
	    mSSID = src.readString();
	    mPassword = src.readString();
	    mChannel = src.readInt();
	    mSecurityType = src.readInt();
	    // The boolean travels as an int, so only 1 reads back as true and any other value reads
	    // back as false.
	    mConnected = src.readInt() == 1 ? true : false;
	}
	
	public int describeContents() {
        return 0;
    }
	
	/**
	 * mConnected is left out of this text.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("mMode=").append(mMode).append(", mSSID=").append(mSSID).append(", mPassword=")
				.append(mPassword).append(", mChannel=").append(mChannel).append(", mSecurityType=")
				.append(mSecurityType).toString();
		return builder.toString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mMode);
		dest.writeString(mSSID);
		dest.writeString(mPassword);
		dest.writeInt(mChannel);
		dest.writeInt(mSecurityType);
		dest.writeInt(mConnected ? 1 : 0);
	}
	
	public static final Parcelable.Creator<WirelessNetworkInfo> CREATOR = new WirelessNetworkInfoCreator();
}
