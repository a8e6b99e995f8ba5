/* Stand-in for the device SDK's video monitor view (com.tutk.IOTC, not served): an ImageView that
 * shows the frames of the camera channel attached to it and reports taps; zoom and dither are
 * not simulated. */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class Monitor extends ImageView implements IMonitor, IRegisterIOTCListener {

	private Camera camera;
	private int avChannel;
	private MonitorClickListener clickListener;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (clickListener != null)
					clickListener.OnClick();
			}
		});
	}

	public void SetOnMonitorClickListener(MonitorClickListener listener) {
		clickListener = listener;
	}

	public void setMaxZoom(float maxZoom) {
	}

	public void enableDither(boolean dither) {
	}

	public void attachCamera(Camera camera, int avChannel) {
		if (this.camera != null)
			this.camera.unregisterIOTCListener(this);
		this.camera = camera;
		this.avChannel = avChannel;
		camera.registerIOTCListener(this);
	}

	public void receiveFrameData(Camera camera, int avChannel, final Bitmap bmp) {
		if (avChannel == this.avChannel)
			post(new Runnable() {
				public void run() {
					setImageBitmap(bmp);
				}
			});
	}

	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] info, boolean isIFrame, int codecId) {
	}

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
