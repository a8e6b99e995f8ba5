/*
 * Parcelable record describing a Wi-Fi network: SSID, channel, signal and security label, held in
 * public mutable fields. CREATOR unparcels through WirelessSSIDInfoCreator into the Parcel
 * constructor, which mirrors the write order of writeToParcel.
 */
package com.tutk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WirelessSSIDInfo implements Parcelable{
	public static final int WIFI_SIGNAL_HIGH_BOUNDARY = 70;
	public static final int WIFI_SIGNAL_MEDIUM_BOUNDARY = 50;
	public static final int WIFI_SIGNAL_LOW_BOUNDARY = 30;		
		
	public static final String WIFI_SECURITY_NONE = "NONE";
	
	public String mSSID = null;
	public int mChannel = 0;
	public int mSignal = 0;
	public String mSecurity = null;
	
	public WirelessSSIDInfo(){};
	
	/**
	 * The read order must match writeToParcel (SSID, channel, signal, security); moving one read
	 * shifts every later field.
	 */
	public WirelessSSIDInfo (Parcel src) {
		mSSID = src.readString();
	    mChannel = src.readInt();
	    mSignal = src.readInt();
	    mSecurity = src.readString();
	}
	
	public int describeContents() {
        return 0;
    }
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("mSSID=").append(mSSID).append(", mChannel=").append(mChannel).append(", mSignal=")
				.append(mSignal).append(", mSecurity=").append(mSecurity).toString();
		return builder.toString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSSID);
		dest.writeInt(mChannel);
		dest.writeInt(mSignal);
		dest.writeString(mSecurity);
	}
	
	public static final Parcelable.Creator<WirelessSSIDInfo> CREATOR = new WirelessSSIDInfoCreator();
}
