/*
 * Carries the device being configured, along with a state value and a UID, between Android
 * components under EXTRA_SETUP_DATA. A new instance starts with a placeholder-UID device, state 0
 * and empty strings. writeToParcel and the Parcel constructor must keep the same field order:
 * device, state, then UID.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.tutk.common.provider.P2PCloudContent;

/**
 * Parcelable holder for the device setting data.
 */
public class DeviceSettingData implements Parcelable {
    public static final String EXTRA_SETUP_DATA = "com.tutk.p2pcloud.ui.settings.device_setting_data";
    private static final String DEFAULT_DEVICE_UID = "####################";
    /**
     * Only the initial state is assigned in this class; STATE_REQUEST_SHARE_BOX is declared but
     * not set anywhere here.
     */
    private static final int STATE_INPUT_DEVICE_DATA = 0x00;
    private static final int STATE_REQUEST_SHARE_BOX = 0x1000;
    private P2PCloudContent.Device mDevice;

    private int mState;
    
    public String mUid;
    public String mPassword;

    /**
     * The Constructor.
     */
    public DeviceSettingData() {
    	mDevice = new P2PCloudContent.Device(DEFAULT_DEVICE_UID);
    	mState = STATE_INPUT_DEVICE_DATA;
    	mUid = "";
    	mPassword = "";
    }
    
    public void setDevice(P2PCloudContent.Device Device){
    	mDevice = Device;
    }
    
    public P2PCloudContent.Device getDevice(){
    	return mDevice;
    }
    
    @Override
	public int describeContents() {
		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {
    	// The order written here, device then state then UID, is the order the Parcel constructor
    	// reads back.
    	dest.writeParcelable(mDevice, 0);
		dest.writeInt((int)mState);
		dest.writeString(mUid);
	}
	
	public static final Parcelable.Creator<DeviceSettingData> CREATOR = new Parcelable.Creator<DeviceSettingData>() {
        public DeviceSettingData createFromParcel(Parcel in) {
            return new DeviceSettingData(in);
        }

        public DeviceSettingData[] newArray(int size) {
            return new DeviceSettingData[size];
        }
    };
	
    public DeviceSettingData(Parcel in) {
    	// The class loader of this class is passed so readParcelable can rebuild the device
    	// object.
    	ClassLoader loader = getClass().getClassLoader();
        mDevice = (P2PCloudContent.Device)in.readParcelable(loader);
        mState = (int)in.readInt();
        mUid = in.readString();
    }
}
