/*
 * Checks TunnelManager's connect results under Robolectric. Two device rows are saved through
 * P2PCloudContent, and a listener puts each onTunnelConnected result into a queue. The connect
 * helper alternates between running the main looper's pending messages and polling that queue. An
 * unknown UID must end in the connect-error code with no tunnel, and the declared box in success
 * followed shortly by a connected tunnel.
 */
package com.tutk.device.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tutk.common.provider.P2PCloudContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TunnelManagerTest {

	/**
	 * Each entry is {deviceId, resultCode} as the listener received them, and poll with a timeout
	 * lets the helper wait between looper runs.
	 */
	private final BlockingQueue<long[]> results = new LinkedBlockingQueue<long[]>();

	/**
	 * The loop has no upper bound, so a device whose result never arrives keeps the test running.
	 * The last idle runs messages posted after the callback, and the cast returns the result code.
	 */
	private int connect(TunnelManager tunnels, long deviceId) throws InterruptedException {
		tunnels.connectWithDevice(deviceId);
		long[] result = null;
		while (result == null) {
			shadowOf(Looper.getMainLooper()).idle();
			result = results.poll(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(deviceId, result[0]);
		shadowOf(Looper.getMainLooper()).idle();
		return (int) result[1];
	}

	@Test
	public void opensATunnelToADeclaredBoxAndFailsForAnUnknownUid() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		P2PCloudContent.init(context);
		P2PCloudContent.Device box = new P2PCloudContent.Device("KBOX0000000000000001");
		// The mId values that connect and isTunnelConnected get below are read only after save.
		box.save(context);
		P2PCloudContent.Device stranger = new P2PCloudContent.Device("NOSUCHUID00000000000");
		stranger.save(context);

		TunnelManager tunnels = TunnelManager.getInstance(context);
		tunnels.addListener(new TunnelManagerCallback() {
			public void onTunnelConnected(long deviceId, DeviceTunnelInfo tunnel, int resultCode) {
				results.add(new long[] { deviceId, resultCode });
			}

			public void onTunnelDisconnected(long deviceId, int errorCode) {
			}

			public void onTunnelError(long deviceId, int errorCode) {
			}
		});

		assertEquals(TunnelManagerCallback.RESULT_CODE_TUNNEL_CONNECT_ERROR, connect(tunnels, stranger.mId));
		assertFalse(tunnels.isTunnelConnected(stranger.mId));

		assertEquals(TunnelManagerCallback.RESULT_CODE_SUCCESS, connect(tunnels, box.mId));
		// The task marks the tunnel connected right after it tells the listeners.
		for (int i = 0; i < 100 && !tunnels.isTunnelConnected(box.mId); i++)
			Thread.sleep(20);
		assertTrue(tunnels.isTunnelConnected(box.mId));
		// Clears the box's tunnel info before the test ends, so none is left in the manager that
		// getInstance returns.
		tunnels.clearDeviceTunnelInfo(box.mId);
	}
}
