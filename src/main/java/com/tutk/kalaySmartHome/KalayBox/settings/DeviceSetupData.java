/*
 * A Parcelable holder for the state that the device-setup activity and its fragments share: the
 * device record, a state code, and the UID and password filled in by typing, LAN search or QR
 * scan. A new instance starts with a device built from a fixed default UID and with empty UID and
 * password strings.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.tutk.common.provider.P2PCloudContent;

public class DeviceSetupData implements Parcelable {
	public static final String EXTRA_SETUP_DATA = "com.tutk.p2pcloud.ui.settings.device_setup_data";
	public static final String SCAN_INCORRECT_DEVICE = "scan_incorrect_device_qr_code";
	private static final String DEFAULT_DEVICE_UID = "####################";
	
	private static final int STATE_INPUT_DEVICE_DATA = 0;
	private static final int STATE_REQUEST_SHARE_BOX = 0x1000;
	
	private P2PCloudContent.Device mDevice;	
	private int mState;
	// for lan search and QR code scan
	public String mUid;
	public String mPassword;

	public DeviceSetupData() {
		mDevice = new P2PCloudContent.Device(DEFAULT_DEVICE_UID);
		mState = STATE_INPUT_DEVICE_DATA;
		mUid = "";
		mPassword = "";
	}

	public void setDevice(P2PCloudContent.Device device) {
		mDevice = device;
	}
	
    public P2PCloudContent.Device getDevice() { 
    	return mDevice; 
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	// Parcelable
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order the Parcel constructor reads. mPassword is not written, so a
		// recreated instance has mPassword null.
		dest.writeParcelable(mDevice, 0);
		dest.writeInt(mState);
		dest.writeString(mUid);
	}

	public static final Parcelable.Creator<DeviceSetupData> CREATOR = new Parcelable.Creator<DeviceSetupData>() {
		public DeviceSetupData createFromParcel(final Parcel in) {
			return new DeviceSetupData(in);
		}

		public DeviceSetupData[] newArray(final int size) {
			return new DeviceSetupData[size];
		}
	};

	public DeviceSetupData(Parcel in) {
		final ClassLoader classLoader = getClass().getClassLoader();

		// Uses this class's loader so the Device parcelable's class can be resolved.
		mDevice = in.readParcelable(classLoader);
		mState = in.readInt();
		mUid = (in.readString());
	}
}
