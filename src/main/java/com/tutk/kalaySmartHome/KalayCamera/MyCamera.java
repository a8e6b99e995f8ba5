package com.tutk.kalaySmartHome.KalayCamera;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * A camera of the account: the SDK's camera with its name and UID, and an id of its own (UUID) that
 * tells the camera objects of one UID apart. The view account and password go to start().
 */
public class MyCamera extends Camera {
	private final String mName;
	private final String mUID;
	private final String mUUID = UUID.randomUUID().toString();

	public MyCamera(String name, String uid, String account, String password) {
		mName = name;
		mUID = uid;
	}

	public String getName() {
		return mName;
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}
}
