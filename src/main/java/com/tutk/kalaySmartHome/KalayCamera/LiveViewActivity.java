package com.tutk.kalaySmartHome.KalayCamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;
import com.tutk.kalaySmartHome.KalayCamera.Liveview.Cruise;
import com.tutk.kalaySmartHome.KalayCamera.settings.GridEventSettingsActivity;
import com.tutk.kalaySmartHome.KalayCamera.settings.MailSettingsActivity;
import com.tutk.kalaySmartHome.KalayCamera.settings.SetRecModeActivity;
import com.tutk.smarthome.CustomCommand;
import com.tutk.smarthome.R;

import java.io.ByteArrayOutputStream;

/**
 * One camera's live picture with its cruise mode marked on the cruise buttons, and its settings
 * in the menu (motion detection and its grid, recording, mail alerts), each started with the
 * camera's current value. Back returns RESULT_OK with the last frame as "snapshot" (PNG bytes)
 * and the camera's "dev_uuid", "dev_uid" and "camera_channel".
 */
public class LiveViewActivity extends InitCamActivity {

	private static final int GET_MOTION_DETECT_REQ = 0x326;
	private static final int GET_MOTION_DETECT_RESP = 0x327;
	private static final int GET_RECORD_REQ = 0x312;
	private static final int GET_RECORD_RESP = 0x313;

	private MyCamera mCamera;
	private String mUID;
	private int mChannel;
	private Bitmap mLastFrame;
	private int mSensitivity;
	private int mRecordMode;
	private Cruise mCruise;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUID = getIntent().getStringExtra("dev_uid");
		mChannel = getIntent().getIntExtra("camera_channel", 0);
		mCamera = cameraOf(mUID);
		setTitle(getIntent().getStringExtra("dev_nickname"));
		setContentView(R.layout.activity_liveview);
		if (mCamera != null) {
			((Monitor) findViewById(R.id.monitor)).attachCamera(mCamera, mChannel);
		}
		mCruise = new Cruise(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCamera != null) {
			mCamera.startShow(mChannel, true, false);
			byte[] channel = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(mChannel), 0, channel, 0, 4);
			mCamera.sendIOCtrl(0, GET_MOTION_DETECT_REQ, channel);
			mCamera.sendIOCtrl(0, GET_RECORD_REQ, channel);
			mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_GRID_DETECTION_REQ,
					CustomCommand.SMsgAVIoctrlGetGridDetectionReq.parseContent(mChannel));
			mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_GET_CRUISEMODE_REQ,
					CustomCommand.SMsgAVIoctrlGetCruiseModeReq.parseContent(mChannel));
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			mCamera.stopShow(mChannel);
		}
		super.onPause();
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == mCamera && avChannel == mChannel) {
			mLastFrame = bmp;
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (camera != mCamera) return;
		if (avIOCtrlMsgType == GET_MOTION_DETECT_RESP) {
			mSensitivity = Packet.byteArrayToInt_Little(data, 4);
		} else if (avIOCtrlMsgType == GET_RECORD_RESP) {
			mRecordMode = Packet.byteArrayToInt_Little(data, 4);
		} else if (avIOCtrlMsgType == CustomCommand.IOTYPE_USER_IPCAM_GET_GRID_DETECTION_RESP) {
			// the motion screen edits the grid kept with the camera's DeviceInfo
			for (DeviceInfo device : DeviceList)
				if (device.UID.equalsIgnoreCase(mUID))
					device.eventGridStatus = CustomCommand.SMsgAVIoctrlGetGridDetectionResp.parseContent(data).gridStatus;
		} else if (avIOCtrlMsgType == CustomCommand.IOTYPE_USER_GET_CRUISEMODE_RESP) {
			mCruise.setFocus(CustomCommand.SMsgAVIoctrlGetCruiseModeResp.parseContent(data).mode);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.string.txtEventSetting, 0, R.string.txtEventSetting);
		menu.add(0, R.string.txtRecordSetting, 0, R.string.txtRecordSetting);
		menu.add(0, R.string.txtMailSettings, 0, R.string.txtMailSettings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		intent.putExtra("dev_uid", mUID);
		intent.putExtra("dev_uuid", getIntent().getStringExtra("dev_uuid"));
		switch (item.getItemId()) {
		case R.string.txtEventSetting:
			intent.setClass(this, GridEventSettingsActivity.class).putExtra("sens", mSensitivity);
			break;
		case R.string.txtRecordSetting:
			intent.setClass(this, SetRecModeActivity.class).putExtra("mode", mRecordMode);
			break;
		case R.string.txtMailSettings:
			intent.setClass(this, MailSettingsActivity.class);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		result.putExtra("dev_uuid", getIntent().getStringExtra("dev_uuid"));
		result.putExtra("dev_uid", mUID);
		result.putExtra("camera_channel", mChannel);
		if (mLastFrame != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			mLastFrame.compress(Bitmap.CompressFormat.PNG, 100, png);
			result.putExtra("snapshot", png.toByteArray());
		}
		setResult(RESULT_OK, result);
		super.onBackPressed();
	}
}
