package com.tutk.kalaySmartHome.KalayCamera;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.smarthome.R;
import com.tutk.smarthome.device.HomeAutomationCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that show cameras: the cameras the home screen loaded, in DeviceList. While
 * shown it listens to each of them and keeps each DeviceInfo.Status as the text of its connection
 * state, from the state each came to before; subclasses take the frames and redraw on a change.
 */
public class InitCamActivity extends Activity implements IRegisterIOTCListener {

	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();

	@Override
	protected void onResume() {
		super.onResume();
		for (HomeAutomationCamera camera : ActivityDevicesMain_Gi.mCameraList) {
			camera.getCamera().registerIOTCListener(this);
			setStatus(camera.getCamera(), camera.getCamera().getState());
		}
	}

	/** A camera's connection state changed, on the UI thread. */
	protected void onStatusChanged() {
	}

	@Override
	protected void onPause() {
		for (HomeAutomationCamera camera : ActivityDevicesMain_Gi.mCameraList) {
			camera.getCamera().unregisterIOTCListener(this);
		}
		super.onPause();
	}

	/** The entry of DeviceList for this camera, or null. */
	protected static DeviceInfo deviceOf(Camera camera) {
		for (DeviceInfo device : DeviceList) {
			if (camera instanceof MyCamera && device.UID.equalsIgnoreCase(((MyCamera) camera).getUID())) {
				return device;
			}
		}
		return null;
	}

	/** The home screen's camera of this UID, or null. */
	protected static MyCamera cameraOf(String uid) {
		for (HomeAutomationCamera camera : ActivityDevicesMain_Gi.mCameraList) {
			if (camera.getCamera().getUID().equalsIgnoreCase(uid)) {
				return camera.getCamera();
			}
		}
		return null;
	}

	private void setStatus(Camera camera, int state) {
		DeviceInfo device = deviceOf(camera);
		if (device == null) return;
		switch (state) {
		case Camera.CONNECTION_STATE_CONNECTED:
			device.Status = getString(R.string.connstus_connected);
			break;
		case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
			device.Status = getString(R.string.connstus_unknown_device);
			break;
		case Camera.CONNECTION_STATE_WRONG_PASSWORD:
			device.Status = getString(R.string.connstus_wrong_password);
			break;
		case Camera.CONNECTION_STATE_CONNECTING:
			device.Status = getString(R.string.connstus_connecting);
			break;
		default:
			device.Status = getString(R.string.connstus_disconnect);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onStatusChanged();
			}
		});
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
	public void receiveSessionInfo(Camera camera, int resultCode) {
		setStatus(camera, resultCode);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		setStatus(camera, resultCode);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
