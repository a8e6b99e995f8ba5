/*
 * Adds boxes through the device setup screen while logged in to a stub cloud. Before each test, an
 * activated account is created on a new server, its address and password are stored as the app's
 * account, and the device manager service is served to bindings through
 * P2PCloudMainActivityTest.serveBinds. The first test finds a box on the LAN, adds it to the cloud
 * and the app, then sees the cloud refuse the same UID again. The second holds the add request
 * back until the screen is stopped. The third feeds a drawn QR code to the scanner and checks the
 * returned fields. Waits are hand-written loops that run the main looper every 20 ms for up to 10
 * seconds.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tutk.common.provider.P2PCloudContent;
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.kalaySmartHome.KalayBox.P2PCloudMainActivityTest;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;


import stubserver.CloudAccount;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceSetupActivityTest {

	private CloudServer cloud;
	private Context context;

	@Before
	public void logIn() throws Exception {
		cloud = new CloudServer(0);
		// Creates and activates the account on the stub server.
		CloudAccount.activated(cloud, "eve@example.com", "secret1");
		context = RuntimeEnvironment.getApplication();
		CloudAccountInfo.putEmail(context, "eve@example.com");
		CloudAccountInfo.putPassword(context, "secret1");
		P2PCloudContent.init(context);
		P2PCloudMainActivityTest.serveBinds(context, CloudDeviceManagerService.class);
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	@Test
	public void aBoxFoundOnTheLanIsAddedToTheCloudAndTheApp() throws Exception {
		DeviceSetupActivity activity = Robolectric.buildActivity(DeviceSetupActivity.class).setup().get();
		activity.findViewById(R.id.lan_search).performClick();
		ListView found = null;
		// Runs posted main-thread work on each pass so the search results reach the fragment's
		// list.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			// Here the search fragment's tag is its short class name.
			found = (ListView) activity.getFragmentManager().findFragmentByTag("DeviceLanSearchFragment").getView();
			if (found.getCount() > 0) break;
		}
		int box = 0;
		while (!String.valueOf(found.getItemAtPosition(box)).startsWith("KBOX0000000000000001")) box++;
		shadowOf(found).performItemClick(box);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("KBOX0000000000000001", ((EditText) activity.findViewById(R.id.device_uid)).getText().toString());

		((EditText) activity.findViewById(R.id.device_password)).setText("888888");
		((EditText) activity.findViewById(R.id.device_name)).setText("Cellar box");
		activity.findViewById(R.id.confirm_button).performClick();
		// Stops polling once the add finishes the activity, or after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The default of -1 applies only when the result has no device id.
		long id = shadowOf(activity).getResultIntent().getLongExtra(DeviceSetupActivity.BUNDLE_KEY_DEVICE_ID, -1);
		assertEquals("Cellar box", P2PCloudContent.Device.restoreDeviceWithId(context, id).mDeviceName);
		// A fresh token from the same account lists what the cloud now holds. The list text is
		// also the failure message.
		String listed = VSaaS_JSON_API.DevicecAPI_GetList(VSaaS_JSON_API.JWT_Auth("eve@example.com", "secret1"));
		assertTrue(listed, listed.contains("KBOX0000000000000001"));

		// The same box again: the cloud refuses it as used.
		DeviceSetupActivity again = Robolectric.buildActivity(DeviceSetupActivity.class).setup().get();
		((EditText) again.findViewById(R.id.device_uid)).setText("KBOX0000000000000001");
		((EditText) again.findViewById(R.id.device_password)).setText("888888");
		((EditText) again.findViewById(R.id.device_name)).setText("Twice");
		again.findViewById(R.id.confirm_button).performClick();
		// The refusal arrives as a toast, so the loop waits for any toast before checking its
		// text.
		for (long end = System.currentTimeMillis() + 10000; ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(context.getString(R.string.device_setup_notice_uid_duplicate), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBoxAddedWhileTheScreenIsStoppedIsStillKeptInTheApp() throws Exception {
		ActivityController<DeviceSetupActivity> setup = Robolectric.buildActivity(DeviceSetupActivity.class).setup();
		DeviceSetupActivity activity = setup.get();
		((EditText) activity.findViewById(R.id.device_uid)).setText("KBOX0000000000000001");
		((EditText) activity.findViewById(R.id.device_password)).setText("888888");
		((EditText) activity.findViewById(R.id.device_name)).setText("Attic box");
		// the add request is still waiting to run when the screen goes off
		java.util.List<Runnable> waiting = new java.util.ArrayList<Runnable>();
		// Background tasks are collected instead of run, so the add request is held until the
		// screen is paused and stopped.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		activity.findViewById(R.id.confirm_button).performClick();
		setup.pause().stop();
		// Runs the held tasks only after the stop, then idles the main looper so their main-thread
		// completion is delivered.
		waiting.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// The add still finishes the activity and saves the row under the given name.
		assertTrue(activity.isFinishing());
		long id = shadowOf(activity).getResultIntent().getLongExtra(DeviceSetupActivity.BUNDLE_KEY_DEVICE_ID, -1);
		assertEquals("Attic box", P2PCloudContent.Device.restoreDeviceWithId(context, id).mDeviceName);
	}

	@Test
	public void aScannedQrCodeFillsTheBoxUidAndPassword() throws Exception {
		ActivityController<DeviceSetupActivity> setup = Robolectric.buildActivity(DeviceSetupActivity.class).setup();
		DeviceSetupActivity activity = setup.get();
		// The scan button starts the scanner for a result. The setup screen is paused as it would
		// be when covered.
		activity.findViewById(R.id.scan_qrcode).performClick();
		setup.pause();
		// The scanner is built from the exact intent the setup screen started.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scan).setup().get();

		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A square code as wide as the preview is high, so it fits inside every frame row.
		BitMatrix code = new QRCodeWriter().encode("KBOX0000000000000001/888888", BarcodeFormat.QR_CODE, size.height, size.height);
		// A YUV 4:2:0 frame holds width*height luma bytes plus half as many chroma bytes. For
		// example, 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An all-white frame, so only the code's dark modules stand out.
		java.util.Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.height; x++)
				if (code.get(x, y)) frame[y * size.width + x] = 0;
		// Hands the frame to the scanner's preview callback as if the camera had captured it.
		shadowOf(camera).invokePreviewCallback(frame);

		// Decoding the frame finishes the scanner.
		assertTrue(scanner.isFinishing());
		// Delivers the scanner's result back to the setup screen, then resumes it as Android would
		// on return.
		shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		setup.resume();
		// The text before the slash fills the UID field and the text after it fills the password
		// field.
		assertEquals("KBOX0000000000000001", ((EditText) activity.findViewById(R.id.device_uid)).getText().toString());
		assertEquals("888888", ((EditText) activity.findViewById(R.id.device_password)).getText().toString());
	}
}
