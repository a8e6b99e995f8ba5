/*
 * Tests a camera device that SmartDevFactory builds against the simulated network. The test waits
 * for the firmware version to arrive, then registers one listener whose callbacks post tagged
 * arrays to a shared queue. next drains that queue while idling the Robolectric main looper, so
 * frames, IO control replies and device events can each be awaited by their tag or IO type. The
 * second test uses MyCamera directly to check that a wrong password ends the channel.
 */
package com.tutk.smarthome.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.SimulatedCamera;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.CustomCommand;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeAutomationCameraTest {

	/**
	 * Each entry's first element is its tag: a string for frames, sessions and channels, or the IO
	 * control type boxed as an Integer for replies, which is why next can match 0x325 by equals.
	 */
	private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	private final IRegisterIOTCListener listener = new IRegisterIOTCListener() {
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
			events.add(new Object[] { "frame", bmp });
		}

		public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] info, boolean isIFrame, int codecId) {
		}

		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		}

		public void receiveSessionInfo(Camera camera, int resultCode) {
			events.add(new Object[] { "session", resultCode });
		}

		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
			events.add(new Object[] { "channel", resultCode });
		}

		public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
			events.add(new Object[] { type, data });
		}
	};

	/**
	 * Polls for up to 10 seconds and idles the main looper before each 20 ms wait so callbacks
	 * posted there run. Events of any other kind are dropped rather than kept for a later call,
	 * and an AssertionError naming the kind ends the wait.
	 */
	private Object[] next(Object kind) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Object[] event = events.poll(20, TimeUnit.MILLISECONDS);
			if (event != null && event[0].equals(kind))
				return event;
		}
		throw new AssertionError("no " + kind);
	}

	@Test
	public void aCameraReportsItsFirmwareShowsFramesAndKeepsItsSettings() throws Exception {
		HomeAutomationCamera camera = (HomeAutomationCamera) SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(),
				"ICAM0000000000000001", ClassCode.IP_Camera, "888888", "IP Camera", "Porch", 0, null);
		// The version arrives asynchronously after the device connects, so this tries up to 500
		// times, 20 ms apart, about 10 seconds in all, before the assert.
		for (int i = 0; i < 500 && !"1.1.0.0".equals(camera.getFWVersion()); i++)
			Thread.sleep(20);
		assertEquals("1.1.0.0", camera.getFWVersion());
		camera.registerAVobserver(listener);

		camera.getCamera().startShow(0, false, true);
		assertEquals(Color.parseColor("#2E7D32"), ((Bitmap) next("frame")[1]).getPixel(10, 10));
		// Only the first frame is needed, so showing stops before the IO control steps.
		camera.getCamera().stopShow(0);

		camera.getCamera().sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(0, 75));
		// Waiting for the 0x325 reply makes sure the device has handled the request before its
		// sensitivity is read.
		next(0x325);
		SimulatedCamera device = (SimulatedCamera) SimulatedNetwork.device("ICAM0000000000000001");
		assertEquals(75, device.sensitivity);

		// A 15-cell grid with only cell 7 set; the GET reply must return exactly these bytes.
		byte[] grid = new byte[15];
		grid[7] = 1;
		camera.getCamera().sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_SET_GRID_DETECTION_REQ, CustomCommand.SMsgAVIoctrlSetGridDetectionReq.parseContent(0, grid));
		next(CustomCommand.IOTYPE_USER_IPCAM_SET_GRID_DETECTION_RESP);
		camera.getCamera().sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_GRID_DETECTION_REQ, CustomCommand.SMsgAVIoctrlGetGridDetectionReq.parseContent(0));
		assertArrayEquals(grid, CustomCommand.SMsgAVIoctrlGetGridDetectionResp.parseContent((byte[]) next(CustomCommand.IOTYPE_USER_IPCAM_GET_GRID_DETECTION_RESP)[1]).gridStatus);

		device.raiseEvent(1);
		// The 0x1FFF payload holds a little-endian int at offset 16 that must equal the value
		// passed to raiseEvent, here 1.
		assertEquals(1, Packet.byteArrayToInt_Little((byte[]) next(0x1FFF)[1], 16));
		camera.disconnect();
	}

	@Test
	public void aWrongPasswordEndsTheChannel() throws Exception {
		// Uses password 000000, where the first test's device was made with 888888; the channel
		// callback must report the wrong-password state.
		MyCamera camera = new MyCamera("Porch", "ICAM0000000000000001", "admin", "000000");
		camera.registerIOTCListener(listener);
		camera.connect("ICAM0000000000000001");
		camera.start(0, "admin", "000000");
		assertEquals(Camera.CONNECTION_STATE_WRONG_PASSWORD, next("channel")[1]);
		camera.disconnect();
	}
}
