package com.tutk.kalaySmartHome.KalayCamera;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.UUID;

/**
 * A camera of the account: the SDK's camera with its name and UID, and an id of its own (UUID) that
 * tells the camera objects of one UID apart. The view account and password go to start(). It keeps
 * the connection state it last reported, for screens that come after.
 */
public class MyCamera extends Camera implements IRegisterIOTCListener {
	private final String mName;
	private final String mUID;
	private final String mUUID = UUID.randomUUID().toString();
	private volatile int mState;

	public MyCamera(String name, String uid, String account, String password) {
		mName = name;
		mUID = uid;
		registerIOTCListener(this);
	}

	/** The latest session or channel state (Camera.CONNECTION_STATE_*), 0 before any. */
	public int getState() {
		return mState;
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

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		mState = resultCode;
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		mState = resultCode;
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameType, byte[] info, boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
