/*
 * Carries the outcome of one device request (device id, account id and an integer result code)
 * across process boundaries as an Android Parcelable, and maps lower-level outcomes into that
 * code. Codes are grouped by thousands: 1 for success, 1000s for general failures, 2000s for the
 * box, 3000s for storage and file operations, 4000s for cameras and 6000s for accounts. 5000s and
 * 7000s appear only as literals in the converters. The two static converters turn a device control
 * reply's status and error strings, or a tunnel manager integer, into one of these codes, falling
 * back to RESULT_CODE_UNKNOW_FAIL.
 */
package com.tutk.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.tutk.device.DeviceControlResult;

public class CloudDeviceRequestResult implements Parcelable {
	public static final int RESULT_CODE_SUCCESS = 1;

	public static final int RESULT_CODE_UNKNOW_FAIL = 1002;
	public static final int RESULT_CODE_DEVICE_NOT_FOUND = 1003;
	public static final int RESULT_CODE_NETWORK_UNREARCHABLE = 1004;
	public static final int RESULT_CODE_SYSTEM_BUSY = 1005;

	public static final int RESULT_CODE_DEVICE_INVALID_UID = 2001;
	public static final int RESULT_CODE_DEVICE_INVALID_BOX_PASSWORD = 2002;

	public static final int RESULT_CODE_DEVICE_INVALID_CAMERA_UID = 4001;
	public static final int RESULT_CODE_DEVICE_INVALID_CAMERA_PASSWORD = 4002;
	public static final int RESULT_CODE_DEVICE_INVALID_CAMERA_CHANNEL = 4003;
	public static final int RESULT_CODE_DEVICE_INVALID_CAMERA_QUALITY = 4004;
	public static final int RESULT_CODE_DEVICE_INVALID_CAMERA_MODE = 4005;
	
	public static final int RESULT_CODE_DEVICE_INVALID_ACCOUNT = 6001;
	public static final int RESULT_CODE_DEVICE_INVALID_ACCOUNT_TOKEN = 6002;	
	public static final int RESULT_CODE_DEVICE_INVALID_ACCOUNT_NAME_OR_PASSWORD = 6003;

	public static final int RESULT_CODE_DEVICE_INVALID_DESTINATION = 3001;
	public static final int RESULT_CODE_DEVICE_INVALID_FROM = 3002;
	public static final int RESULT_CODE_DEVICE_INVALID_TO = 3003;
	public static final int RESULT_CODE_DEVICE_INVALID_PATH = 3004;
	public static final int RESULT_CODE_DEVICE_INVALID_DISK_FULL = 3005;
	public static final int RESULT_CODE_DEVICE_INVALID_FOLDER_NAME = 3006;
	public static final int RESULT_CODE_DEVICE_INVALID_DUPLICATE_FOLDER = 3007;
	public static final int RESULT_CODE_DEVICE_INVALID_STORAGE_PATH = 3008;	
	public static final int RESULT_CODE_DEVICE_INVALID_STORAGE_ALIAL = 3009;
	public static final int RESULT_CODE_DEVICE_CHECK_MOVE_COPY_TIMEOUT = 3010;

	/**
	 * Public fields are read and written directly by callers, and the parcel methods copy all
	 * three of them.
	 */
	public long mDeviceId;
	public long mAccountId;
	
	public int mResultCode;

	public CloudDeviceRequestResult() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them (long, long, int); adding a
	 * field means changing both places in step, or every later value is read from the wrong
	 * offset.
	 */
	public CloudDeviceRequestResult(Parcel source) {
		mDeviceId = source.readLong();
		mAccountId = source.readLong();
		
		mResultCode = source.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mDeviceId);
		dest.writeLong(mAccountId);
		
		dest.writeInt(mResultCode);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DeviceId:").append(mDeviceId)
		  .append(", AccountId:").append(mAccountId)
		  .append(", mResultCode:").append(mResultCode);

		return sb.toString();
	}
	
	/**
	 * Requires a non-null controlResult, and a non-null mError whenever mStatusCode is not "1",
	 * because a switch on a null String throws NullPointerException.
	 */
	public static int convertDeviceControlResultToResultCode(DeviceControlResult controlResult){
		int resultCode = RESULT_CODE_UNKNOW_FAIL;
		
		// Only the exact string "1" counts as success; a null status or, for example, "0" goes on
		// to the error switch.
		if ("1".equals(controlResult.mStatusCode)) {
			resultCode = RESULT_CODE_SUCCESS;
		} else {
				// There is no default branch, so an unlisted error string such as "TIMEOUT" leaves
				// resultCode at 1002.
				switch(controlResult.mError){
					case "UNKNOW_FAIL":
						resultCode = RESULT_CODE_UNKNOW_FAIL;
						break;			
					case "SYSTEM_BUSY":
						resultCode = RESULT_CODE_SYSTEM_BUSY;
						break;
					case "NETWORK_FAIL":
						resultCode = RESULT_CODE_NETWORK_UNREARCHABLE;
						break;
					
					case "INVALID_UID":
						resultCode = RESULT_CODE_DEVICE_INVALID_UID;
						break;
					case "INVALID_BOX_PASSWORD":
						resultCode = RESULT_CODE_DEVICE_INVALID_BOX_PASSWORD;
						break;
					case "INVALID_CAMERA_UID":
						resultCode = RESULT_CODE_DEVICE_INVALID_CAMERA_UID;
						break;
					case "INVALID_CAMERA_PASSWORD":
						resultCode = RESULT_CODE_DEVICE_INVALID_CAMERA_PASSWORD;
						break;
					case "INVALID_CHANNEL":
						resultCode = RESULT_CODE_DEVICE_INVALID_CAMERA_CHANNEL;
						break;
					case "INVALID_QUALITY":
						resultCode = RESULT_CODE_DEVICE_INVALID_CAMERA_QUALITY;
						break;
					case "INVALID_MODE":
						resultCode = RESULT_CODE_DEVICE_INVALID_CAMERA_MODE;
						break;
					case "INVALID_ACCOUNT":
						resultCode = RESULT_CODE_DEVICE_INVALID_ACCOUNT;
						break;
					case "INVALID_ACCOUNT_TOKEN":
						resultCode = RESULT_CODE_DEVICE_INVALID_ACCOUNT_TOKEN;
						break;
					case "INVALID_ACCOUNT_NAME_OR_PASSWORD":
						resultCode = RESULT_CODE_DEVICE_INVALID_ACCOUNT_NAME_OR_PASSWORD;
						break;
					case "INVALID_DESTINATION":
						resultCode = RESULT_CODE_DEVICE_INVALID_DESTINATION;
						break;
					case "INVALID_FROM":
						resultCode = RESULT_CODE_DEVICE_INVALID_FROM;
						break;
					case "INVALID_TO":
						resultCode = RESULT_CODE_DEVICE_INVALID_TO;
						break;
					case "INVALID_PATH":
						resultCode = RESULT_CODE_DEVICE_INVALID_PATH;
						break;
					case "INVALID_DISK_FULL":
						resultCode = RESULT_CODE_DEVICE_INVALID_DISK_FULL;
						break;
					case "INVALID_FOLDER_NAME":
						resultCode = RESULT_CODE_DEVICE_INVALID_FOLDER_NAME;
						break;			
					case "INVALID_DUPLICATE_FOLDER":
						resultCode = RESULT_CODE_DEVICE_INVALID_DUPLICATE_FOLDER;
						break;
					case "INVALID_STORAGE_PATH":
						resultCode = RESULT_CODE_DEVICE_INVALID_STORAGE_PATH;
						break;
					case "INVALID_STORAGE_ALIAS_NAME":
						resultCode = RESULT_CODE_DEVICE_INVALID_STORAGE_ALIAL;
						break;
					case "CHECK_TIMEOUT":
						resultCode = RESULT_CODE_DEVICE_CHECK_MOVE_COPY_TIMEOUT;
						break;
					// The Wi-Fi network errors map to the literals 5001 and 5002, which have no
					// named constant here.
					case "INVALID_NETWORK_SSID":
						resultCode = 5001;
						break;
					case "INVALID_NETWORK_PASSWORD":
						resultCode = 5002;
						break;
				}
		}
		
		return resultCode;
	}

	// Tunnel manager error values map to result codes in the 7000 range.
	public static int convertTunnelManagerResultToResultCode(int managerResult){
		// Worked cases: 0 gives 1, -3 gives 7005 and -4 gives 7003, so the 7000 codes do not
		// follow the input order; any unlisted value, such as -5, keeps 1002.
		int resultCode = RESULT_CODE_UNKNOW_FAIL;
		
		switch(managerResult){
			case 0: 
				resultCode = RESULT_CODE_SUCCESS;
				break;
			case -1: 
				resultCode = 7001;
				break;
			case -2: 
				resultCode = 7002;
				break;
			case -3: 
				resultCode = 7005;
				break;
			case -4: 
				resultCode = 7003;
				break;
			case -100: 
				resultCode = 7004;
				break;			
		}
		
		return resultCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static CREATOR field by name when unmarshalling; it delegates to
	 * CloudDeviceRequestResultCreator, which calls the Parcel constructor.
	 */
	public static final Parcelable.Creator<CloudDeviceRequestResult> CREATOR = new CloudDeviceRequestResultCreator();
}
