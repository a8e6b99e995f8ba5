/*
 * End-to-end tests of adding devices. A QR code is scanned, Activity_AddDevice_Gi is filled in,
 * and the flow goes on to Activity_AddDeviceSuccess and the password change screen. Before each
 * test a CloudServer and a PushServer start, an activated account is created and stored as the
 * logged-in login, and the Wi-Fi scan is set to HomeNet. Helper added checks a successful add in
 * both the local database and the cloud device list, and most add tests also check the simulated
 * device. Helper endsIn drives a failing add to its alert message. After each test the loaded
 * devices are disconnected and the main looper drained before the servers stop.
 */
package com.tutk.kalaySmartHome.addDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.SimulatedCamera;
import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.kalaySmartHome.KalayCamera.MultiViewActivity;
import com.tutk.kalaySmartHome.KalayBox.settings.ScanQrCodeActivity;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.MainLooper;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.LoadedGateway;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.qr_codeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.CloudAccount;
import stubserver.CloudServer;
import stubserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	private CloudServer cloud;
	private PushServer push;
	private Context context;

	@Before
	public void loggedIn() throws Exception {
		cloud = new CloudServer(0);
		push = new PushServer(0);
		System.setProperty("tpns.url", push.url());
		CloudAccount.activated(cloud, "lee@example.com", "secret1");
		context = RuntimeEnvironment.getApplication();
		// The stored login matches the account activated on the server, so screens that reach the
		// cloud authenticate as that user.
		CloudAccountInfo.putEmail(context, "lee@example.com");
		CloudAccountInfo.putPassword(context, "secret1");
		// A single scanned network, HomeNet; the test that needs two networks replaces this list.
		ScanResult home = new ScanResult();
		home.SSID = "HomeNet";
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(home));
	}

	@After
	public void stopServers() throws Exception {
		LoadedGateway.closeLoadingDialog();
		for (SmartDevBase device : AllDeviceList.mDeviceList) {
			device.listener = null;
			device.disconnect();
		}
		// Twenty-five rounds of idling with 20 ms sleeps, about half a second, let callbacks from
		// the disconnects run before the list is cleared and the servers stop.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		AllDeviceList.mDeviceList.clear();
		cloud.stop();
		push.stop();
	}

	/**
	 * Adding goes through the cloud and the device, so every wait here gets up to 20 seconds.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		MainLooper.waitFor(done, 20000);
	}

	/** Waits for the form's success screen; the device is then in the database and on the cloud. */
	private Intent added(Activity_AddDevice_Gi adding, String uid) throws Exception {
		// peekNextStartedActivity leaves the intent in place, so the next line still reads it, as
		// a start for a result.
		waitFor(() -> shadowOf(adding).peekNextStartedActivity() != null);
		Intent success = shadowOf(adding).getNextStartedActivityForResult().intent;
		assertEquals(Activity_AddDeviceSuccess.class.getName(), success.getComponent().getClassName());
		assertTrue(new DatabaseManager(context).haveSmartDevBase(uid));
		String listed = VSaaS_JSON_API.DevicecAPI_GetList(VSaaS_JSON_API.JWT_Auth("lee@example.com", "secret1"));
		assertTrue(listed, listed.contains(uid));
		return success;
	}

	/** Shows the scanner a frame holding this QR code. */
	private static void showCode(ScanQrCodeActivity scanner, String text) throws Exception {
		// The camera's preview size sets the frame shape; the QR code is drawn as a square whose
		// side is the preview height, in the top-left corner.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// A 4:2:0 preview frame is a luma plane of width×height bytes followed by half that again;
		// for 640×480 this is 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// All bytes at 255 make a white frame; each dark module sets the luma byte at y*width+x to
		// 0.
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.height; x++)
				if (code.get(x, y)) frame[y * size.width + x] = 0;
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void aWiredGatewayScannedFromItsQrCodeIsAddedToTheCloudAndTheApp() throws Exception {
		ActivityController<qr_codeActivity> add = Robolectric.buildActivity(qr_codeActivity.class,
				new Intent().putExtra("classCode", 244)).setup();
		Intent scan = shadowOf(add.get()).getNextStartedActivityForResult().intent;
		ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scan).setup().get();
		// The code holds the UID, an empty middle field and the password; the form must show the
		// UID it found.
		showCode(scanner, "GWAY0000000000000001//888888");
		// The scanner's result is handed back by hand, because the two activities are built
		// separately and Robolectric does not pass results between them.
		shadowOf(add.get()).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Intent form = shadowOf(add.get()).getNextStartedActivityForResult().intent;
		assertEquals(Activity_AddDevice_Gi.class.getName(), form.getComponent().getClassName());

		Activity_AddDevice_Gi adding = Robolectric.buildActivity(Activity_AddDevice_Gi.class, form).setup().get();
		assertEquals("GWAY0000000000000001", ((EditText) adding.findViewById(R.id.edtUID)).getText().toString());
		((EditText) adding.findViewById(R.id.edtNickName)).setText("Hall");
		while (shadowOf(adding).getNextStartedActivity() != null);
		adding.findViewById(R.id.imgbtn_bar_right).performClick();
		Intent success = added(adding, "GWAY0000000000000001");

		Activity_AddDeviceSuccess done = Robolectric.buildActivity(Activity_AddDeviceSuccess.class, success).setup().get();
		assertEquals(244, ActivityDevicesMain_Gi.addDevClassCode);
		LinearLayout page = (LinearLayout) ((android.view.ViewGroup) done.findViewById(android.R.id.content)).getChildAt(0);
		((Button) page.getChildAt(page.getChildCount() - 1)).performClick();
		shadowOf(adding).receiveResult(success, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		assertEquals(244, shadowOf(adding).getResultCode());
		assertEquals("GWAY0000000000000001", shadowOf(adding).getResultIntent().getStringExtra("dev_uid"));
		// addDevClassCode is static, so it is reset to 0 for later tests.
		ActivityDevicesMain_Gi.addDevClassCode = 0;
	}

	@Test
	public void aGatewayScannedWithItsAccessPointJoinsTheNetworkPickedOnTheFormAndIsAdded() throws Exception {
		ScanResult home = new ScanResult();
		home.SSID = "HomeNet";
		home.capabilities = "[WPA2-PSK-CCMP]";
		ScanResult guest = new ScanResult();
		guest.SSID = "Guest";
		guest.capabilities = "[ESS]";
		// Two networks, HomeNet secured and Guest open; the form's network picker lists them in
		// this order.
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(home, guest));
		Activity_AddDevice_Gi adding = Robolectric.buildActivity(Activity_AddDevice_Gi.class, new Intent()
				.putExtra("SCAN_RESULT", "GWAY0000000000000001/MioSMART-0001/888888").putExtra("classCode", 244)).setup().get();
		adding.findViewById(R.id.tvSSID).performClick();
		Intent pick = shadowOf(adding).getNextStartedActivityForResult().intent;
		SelectAPActivity networks = Robolectric.buildActivity(SelectAPActivity.class, pick).setup().get();
		// Item 1 is Guest, the second scan result, and the form's SSID field must then read Guest.
		shadowOf((ListView) ((android.view.ViewGroup) networks.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(1);
		shadowOf(adding).receiveResult(pick, shadowOf(networks).getResultCode(), shadowOf(networks).getResultIntent());
		assertEquals("Guest", ((TextView) adding.findViewById(R.id.tvSSID)).getText().toString());

		((EditText) adding.findViewById(R.id.edtAPPWD)).setText("12345678");
		while (shadowOf(adding).getNextStartedActivity() != null);
		adding.findViewById(R.id.imgbtn_bar_right).performClick();
		added(adding, "GWAY0000000000000001");
		// The gateway must have joined the network picked on the form, not the first one scanned.
		assertEquals("Guest", ((SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001")).wifiSsid());
	}

	@Test
	public void aCameraAddedFromTheCameraListWithATypedUidJoinsTheHomeNetworkOverItsAccessPoint() throws Exception {
		MultiViewActivity cameras = Robolectric.buildActivity(MultiViewActivity.class).setup().get();
		ListView list = (ListView) ((android.view.ViewGroup) cameras.findViewById(android.R.id.content)).getChildAt(0);
		// Row 0 of the camera list is the add row, which starts qr_codeActivity for a result; its
		// classCode extra is reused for the form.
		list.getAdapter().getView(0, null, list).performClick();
		Intent scan = shadowOf(cameras).getNextStartedActivityForResult().intent;
		assertEquals(qr_codeActivity.class.getName(), scan.getComponent().getClassName());

		// The form gets only the class code, as if scanning were skipped, and every field is typed
		// in.
		Activity_AddDevice_Gi adding = Robolectric.buildActivity(Activity_AddDevice_Gi.class,
				new Intent().putExtra("classCode", scan.getIntExtra("classCode", 0))).setup().get();
		((EditText) adding.findViewById(R.id.edtUID)).setText("ICAM0000000000000002");
		((EditText) adding.findViewById(R.id.edtSecurityCode)).setText("888888");
		((EditText) adding.findViewById(R.id.edtNickName)).setText("Garden");
		((EditText) adding.findViewById(R.id.edtAPSSID)).setText("IPCAM-AP-0002");
		((TextView) adding.findViewById(R.id.tvSSID)).setText("HomeNet");
		((EditText) adding.findViewById(R.id.edtWifiPWD)).setText("home1234");
		while (shadowOf(adding).getNextStartedActivity() != null);
		adding.findViewById(R.id.imgbtn_bar_right).performClick();
		Intent success = added(adding, "ICAM0000000000000002");
		// The camera was given the home network through its own access point.
		assertEquals("HomeNet", ((SimulatedCamera) SimulatedNetwork.device("ICAM0000000000000002")).wifiSsid);

		Robolectric.buildActivity(Activity_AddDeviceSuccess.class, success).setup();
		// After the success screen has run, a result of 0 for the scan request finishes the camera
		// list.
		shadowOf(cameras).receiveResult(scan, 0, null);
		assertTrue(cameras.isFinishing());
		ActivityDevicesMain_Gi.addDevClassCode = 0;
	}

	@Test
	public void theSuccessScreenChangesTheNewGatewaysPasswordOnTheGatewayTheDatabaseAndTheCloud() throws Exception {
		String token = VSaaS_JSON_API.JWT_Auth("lee@example.com", "secret1");
		// The gateway is put on the cloud and in the database first, as a finished add would leave
		// it.
		VSaaS_JSON_API.DevicecAPI_Add(token, "GWAY0000000000000005", "admin", "888888", "Attic", "0", "244", "1");
		new DatabaseManager(context).addSmartDevBase("GWAY0000000000000005", ClassCode.TUTKGateway, "Smart Gateway", "Attic", "888888", 0, null);
		try {
			Activity_AddDeviceSuccess done = Robolectric.buildActivity(Activity_AddDeviceSuccess.class, new Intent()
					.putExtra("DEVICE_CLASS_CODE", (short) 244).putExtra("UID", "GWAY0000000000000005").putExtra("PASSWORD", "888888")).setup().get();
			LinearLayout page = (LinearLayout) ((android.view.ViewGroup) done.findViewById(android.R.id.content)).getChildAt(0);
			((Button) page.getChildAt(1)).performClick();
			Intent toChange = shadowOf(done).getNextStartedActivityForResult().intent;
			assertEquals(Activity_AddDeviceChangePassword.class.getName(), toChange.getComponent().getClassName());

			Activity_AddDeviceChangePassword change = Robolectric.buildActivity(Activity_AddDeviceChangePassword.class, toChange).setup().get();
			// The change screen connects to the gateway on its own, so the password is typed only
			// once that connection is up.
			waitFor(() -> ((TUTK_Gateway) ReflectionHelpers.getField(change, "mGateway")).mConnStatus == DevConnStatus.DevConnected);
			((EditText) change.findViewById(R.id.edittext_new_password)).setText("attic99");
			((EditText) change.findViewById(R.id.edittext_confirm_password)).setText("attic99");
			change.findViewById(R.id.btn_password).performClick();
			// The new password must reach both the gateway and the cloud listing before the
			// database is checked.
			waitFor(() -> "attic99".equals(SimulatedNetwork.device("GWAY0000000000000005").password)
					&& VSaaS_JSON_API.DevicecAPI_GetList(token).contains("\"password\":\"attic99\""));
			assertEquals("attic99", new DatabaseManager(context).getDevicePasswordByDeviceUID("GWAY0000000000000005"));
		} finally {
			ActivityDevicesMain_Gi.addDevClassCode = 0;
			// The simulated gateway gets its old password back, so later tests can still connect
			// with 888888.
			SimulatedNetwork.device("GWAY0000000000000005").password = "888888";
		}
	}

	@Test
	public void aNewCamerasPasswordIsChangedOnTheCloudOnceTheCameraIsReachedAgain() throws Exception {
		String token = VSaaS_JSON_API.JWT_Auth("lee@example.com", "secret1");
		// This camera is registered on the cloud only, not in the local database.
		VSaaS_JSON_API.DevicecAPI_Add(token, "ICAM0000000000000002", "admin", "888888", "Garden", "0", "1023", "0");
		Activity_AddDeviceChangePassword change = Robolectric.buildActivity(Activity_AddDeviceChangePassword.class, new Intent()
				.putExtra("DEVICE_CLASS_CODE", (short) 1023).putExtra("UID", "ICAM0000000000000002").putExtra("PASSWORD", "888888")).setup().get();
		// The button becomes enabled once the camera is reached; the click must then return
		// newPassword and update the cloud.
		waitFor(() -> change.findViewById(R.id.btn_password).isEnabled());
		((EditText) change.findViewById(R.id.edittext_new_password)).setText("garden99");
		((EditText) change.findViewById(R.id.edittext_confirm_password)).setText("garden99");
		change.findViewById(R.id.btn_password).performClick();
		waitFor(() -> shadowOf(change).getResultIntent() != null);
		assertEquals("garden99", shadowOf(change).getResultIntent().getStringExtra("newPassword"));
		assertTrue(VSaaS_JSON_API.DevicecAPI_GetList(token).contains("\"password\":\"garden99\""));
	}

	/** The add form, given this scanned code, ends with this message. */
	private void endsIn(String code, int classCode, int expected) throws Exception {
		// Only dialogs shown after the click are searched, starting from the count taken just
		// before it. Loading and processing messages are skipped, and the last other message of a
		// showing dialog is kept. It only has to start with the expected text, so any details
		// after it are allowed.
		Activity_AddDevice_Gi adding = Robolectric.buildActivity(Activity_AddDevice_Gi.class,
				new Intent().putExtra("SCAN_RESULT", code).putExtra("classCode", classCode)).setup().get();
		((TextView) adding.findViewById(R.id.tvSSID)).setText("HomeNet");
		final int before = ShadowDialog.getShownDialogs().size();
		adding.findViewById(R.id.imgbtn_bar_right).performClick();
		final String[] message = new String[1];
		waitFor(() -> {
			for (android.app.Dialog shown : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()))
				if (shown.isShowing() && shown instanceof android.app.AlertDialog && shadowOf((android.app.AlertDialog) shown).getMessage() != null
						&& !shadowOf((android.app.AlertDialog) shown).getMessage().toString().equals(context.getString(R.string.activity_add_device_progress_loading))
						&& !shadowOf((android.app.AlertDialog) shown).getMessage().toString().startsWith(context.getString(R.string.txt_processing)))
					message[0] = shadowOf((android.app.AlertDialog) shown).getMessage().toString();
			return message[0] != null;
		});
		assertTrue(message[0], message[0].startsWith(context.getString(expected)));
	}

	@Test
	public void wrongPasswordsAnUnknownUidAndACameraThatSeesNoNetworkEndInTheirMessages() throws Exception {
		// Four failing cases, each paired with its message: the gateway with password 000000,
		// gateway UID ...0099 that the network does not know, camera ...0001 over its access
		// point, and camera ...0002 with a wrong password.
		endsIn("GWAY0000000000000001//000000", 244, R.string.tips_pws_not_correct);
		endsIn("GWAY0000000000000099//888888", 244, R.string.adddev_tips_failed_not_fund);
		endsIn("ICAM0000000000000001/IPCAM-AP-0001/888888", 1023, R.string.adddev_tips_failed_get_wifilist);
		endsIn("ICAM0000000000000002/IPCAM-AP-0002/000000", 1023, R.string.adddev_tips_pws_not_correct);
	}
}
