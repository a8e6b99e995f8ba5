/*
 * Opens the camera in onResume and frees it in onPause; the SurfaceView's holder arrives
 * separately through surfaceCreated. Either may come first: surfaceCreated keeps the holder and
 * starts the preview only if a camera is open, and onResume replays surfaceCreated when a holder
 * is already kept. Every preview frame goes to a QR reader, and the first frame that decodes
 * finishes the activity with its text.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the back camera and returns RESULT_OK with its text under "SCAN_RESULT"
 * (for example "UID", "UID/password" or "UID/IPCAM-AP-…/password"). Back, or no camera, cancels.
 */
public class ScanQrCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera mCamera;
	private SurfaceHolder mHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If opening throws, finish() runs with no result set, so the caller sees
			// RESULT_CANCELED.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			finish();
			return;
		}
		mCamera.setPreviewCallback(this);
		if (mHolder != null) {
			surfaceCreated(mHolder);
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The frame callback is cleared before stopping and releasing, so no frame is
			// delivered for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera == null) return;
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Nothing is cropped: the full preview width and height are read as luminance from the
		// start of the frame buffer, without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
			finish();
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		}
	}
}
