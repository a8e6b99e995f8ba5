/* Stand-in for the device SDK's camera listener (com.tutk.IOTC, not served). */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] info, boolean isIFrame, int codecId);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
