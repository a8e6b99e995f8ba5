/*
 * Wraps a stored P2PCloudContent.Device record for a home automation box and keeps its UID and
 * name in the SmartDevBase fields.
 */
package com.tutk.smarthome.device;

import android.content.ContentValues;
import android.content.Context;

import com.tutk.common.provider.P2PCloudContent;
import com.tutk.smarthome.dev.SmartDevBase;

public class HomeAutomationBox extends SmartDevBase {

	@SuppressWarnings("unused")
	private static final String TAG = "HomeAutomationBox";
	
	private P2PCloudContent.Device mDevice = null;
		
	/**
	 * Looks up the device row by UID and creates and saves one only when none exists; name,
	 * account and admin password are then overwritten on every construction, so the latest values
	 * passed in win.
	 */
	public HomeAutomationBox(Context context, String name, String uid, String acc, String pwd) {
		init();
    	mDevice = P2PCloudContent.Device.restoreDeviceWithUID(context, uid);
    	if(mDevice == null) {
    		mDevice = new P2PCloudContent.Device(uid);
    		mDevice.save(context);
    	}
   		ContentValues values = new ContentValues();
		values.put("device_name", name);
		values.put("account_id", acc);
		values.put("admin_password", pwd);
		mDevice.update(context, values);
		
		mstrUid = uid;
		mstrName = name;
    }

    public P2PCloudContent.Device getBoxDevice() {
    	return mDevice;
    }
    
}
