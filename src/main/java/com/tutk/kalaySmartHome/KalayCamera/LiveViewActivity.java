package com.tutk.kalaySmartHome.KalayCamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.tutk.IOTC.Camera;

import java.io.ByteArrayOutputStream;

/**
 * One camera's live picture. Back returns RESULT_OK with the last frame as "snapshot" (PNG bytes)
 * and the camera's "dev_uuid", "dev_uid" and "camera_channel".
 */
public class LiveViewActivity extends InitCamActivity {

	private ImageView mMonitor;
	private MyCamera mCamera;
	private String mUID;
	private int mChannel;
	private Bitmap mLastFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUID = getIntent().getStringExtra("dev_uid");
		mChannel = getIntent().getIntExtra("camera_channel", 0);
		mCamera = cameraOf(mUID);
		setTitle(getIntent().getStringExtra("dev_nickname"));
		mMonitor = new ImageView(this);
		mMonitor.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(mMonitor);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCamera != null) {
			mCamera.startShow(mChannel, true, false);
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
	public void receiveFrameData(Camera camera, int avChannel, final Bitmap bmp) {
		if (camera != mCamera || avChannel != mChannel) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLastFrame = bmp;
				mMonitor.setImageBitmap(bmp);
			}
		});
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
