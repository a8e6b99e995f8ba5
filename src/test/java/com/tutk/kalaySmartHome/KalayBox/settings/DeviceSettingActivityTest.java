/*
 * Drives the box settings screen against a simulated box reached over a tunnel. Before each test,
 * a device row with admin password 888888 is saved and the device manager service is created by
 * hand. Its binder is registered so the activity's bind gets this same instance, and the test
 * waits until the tunnel to the box is up. Each test opens the activity through open(mode): mode 1
 * for the box's own pages and mode 2 for its camera list. It clicks through a page and then checks
 * the simulated box's fields, the result code or the saved rows. Tests that change the shared
 * simulated box put its values back in a finally block.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tutk.smarthome.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tutk.IOTC.SimulatedBox;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.device.apis.TunnelManager;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.LoadedGateway;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubserver.CloudAccount;
import stubserver.CloudServer;
import stubserver.FirmwareServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {

	private Context context;
	private long box;

	/** The box connected, as the main screen leaves it before opening its settings. */
	@Before
	public void connectTheBox() throws Exception {
		// Every app object and database call in these tests uses the application context.
		context = RuntimeEnvironment.getApplication();
		P2PCloudContent.init(context);
		P2PCloudContent.Device device = new P2PCloudContent.Device("KBOX0000000000000001");
		device.mAdminPassword = "888888";
		device.save(context);
		// The row id exists only after save, so it is read afterwards. It is the id passed to the
		// activity and used for the tunnel.
		box = device.mId;
		Intent intent = new Intent(context, CloudDeviceManagerService.class);
		// The service is created directly rather than started, so the test holds the instance
		// whose tunnel it connects.
		CloudDeviceManagerService created = Robolectric.buildService(CloudDeviceManagerService.class, intent).create().get();
		CloudDeviceManagerService.LocalBinder binder = (CloudDeviceManagerService.LocalBinder) created.onBind(intent);
		// Robolectric answers any bindService for this intent with this binder, so the activity
		// talks to the already connected service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName(context, CloudDeviceManagerService.class), binder);
		binder.getService().connectWithDevice(box);
		// Connecting is asynchronous. Without this wait, a page would open before the box can
		// answer.
		waitFor(() -> TunnelManager.getInstance(context).isTunnelConnected(box));
	}

	@After
	public void disconnect() throws Exception {
		// Closes a loading dialog kept in a static, which a test can leave showing for the next
		// one.
		LoadedGateway.closeLoadingDialog();
		TunnelManager.getInstance(context).disconnectWithAllDevice();
		// Waits for the disconnect so the next test's setup starts without an open tunnel.
		waitFor(() -> !TunnelManager.getInstance(context).isTunnelConnected(box));
	}


	private DeviceSettingActivity open(int mode) {
		// setup() runs create, start and resume. The extras give the page mode, the saved row id,
		// and the online flag under its literal key.
		return Robolectric.buildActivity(DeviceSettingActivity.class, new Intent()
				.putExtra(DeviceSettingActivity.BUNDLE_KEY_MODE, mode)
				.putExtra(DeviceSettingActivity.BUNDLE_KEY_DEVICE_ID, box)
				.putExtra("DeviceSettingActivity.DeviceOnline", true)).setup().get();
	}

	private static ListView list(DeviceSettingActivity activity, String tag) {
		android.app.Fragment shown = activity.getFragmentManager().findFragmentByTag(tag);
		// Returns an empty list while the fragment is not yet added. A waitFor on getCount() then
		// reads 0 instead of failing on null.
		return shown == null ? new ListView(activity) : (ListView) shown.getView();
	}

	@Test
	public void theBoxJoinsAWifiNetworkPickedFromItsScan() throws Exception {
		// Mode 1 opens the box's own settings list.
		DeviceSettingActivity activity = open(1);
		activity.findViewById(R.id.wifi_setting_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.wifi_setting_scan_btn).performClick();
		// The scan result arrives asynchronously, so the test polls until the fragment's list has
		// a row.
		waitFor(() -> list(activity, "DeviceSettingNetworkWifiScanFragment").getCount() > 0);
		ListView networks = list(activity, "DeviceSettingNetworkWifiScanFragment");
		// Row 0 is built straight from the adapter, so its views can be read without laying out
		// the list.
		View row = networks.getAdapter().getView(0, null, networks);
		assertEquals("HomeNet", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		// Signal 80: the strongest icon.
		assertEquals(R.drawable.wifi_strength_high, shadowOf(((ImageView) row.findViewById(R.id.imgRight)).getDrawable()).getCreatedFromResId());

		// Picking a scanned network copies its name into the join form.
		shadowOf(networks).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("HomeNet", ((EditText) activity.findViewById(R.id.wifi_setting_ssid_name)).getText().toString());
		((EditText) activity.findViewById(R.id.wifi_setting_ssid_password)).setText("wifipass");
		activity.findViewById(R.id.confirm_button).performClick();
		// Success is shown only as a toast, so the test waits for that exact text.
		waitFor(() -> context.getString(R.string.device_setting_network_ap_client_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCameraFoundOnTheLanIsAddedToTheBoxSetToRecordAndRemoved() throws Exception {
		// The camera is first put in the app's smart device table with password 888888 before the
		// camera pages are opened.
		new DatabaseManager(context).addSmartDevBase("ICAM0000000000000001", ClassCode.IP_Camera, "IP Camera", "Porch", "888888", 0, "");
		// Mode 2 opens the box's camera list.
		DeviceSettingActivity activity = open(2);
		shadowOf(Looper.getMainLooper()).idle();
		// btn_fourth leads to the add-camera page, which has the LAN search button.
		activity.findViewById(R.id.btn_fourth).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.lan_search).performClick();
		// Here the search fragment's tag is its full class name.
		waitFor(() -> list(activity, "com.tutk.p2pcloud.ui.settings.DeviceLanSearchFragment").getCount() > 0);
		ListView found = list(activity, "com.tutk.p2pcloud.ui.settings.DeviceLanSearchFragment");
		int camera = 0;
		while (!String.valueOf(found.getItemAtPosition(camera)).startsWith("ICAM0000000000000001")) camera++;
		shadowOf(found).performItemClick(camera);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ICAM0000000000000001", ((EditText) activity.findViewById(R.id.device_uid)).getText().toString());

		((EditText) activity.findViewById(R.id.device_password)).setText("888888");
		activity.findViewById(R.id.confirm_button).performClick();
		// The add page is closed once its UID field is gone from the view tree. The camera list
		// should then show exactly one entry.
		waitFor(() -> activity.findViewById(R.id.device_uid) == null);
		waitFor(() -> ((ListView) activity.findViewById(R.id.list)).getCount() == 1);

		// the camera records on motion to the card, shown so on reopening, and is then removed
		Map<String, JSONObject> cameras = ReflectionHelpers.getField(SimulatedNetwork.device("KBOX0000000000000001"), "cameras");
		openTheCamera(activity);
		((Spinner) activity.findViewById(R.id.camera_recording_type_spinner)).setSelection(1);
		((Spinner) activity.findViewById(R.id.camera_storage_location_spinner)).setSelection(1);
		activity.findViewById(R.id.save_device_button).performClick();
		// the page's back press, which Robolectric answers by finishing the activity
		waitFor(activity::isFinishing);
		assertEquals(1, cameras.get("ICAM0000000000000001").getInt("mode"));
		assertEquals("sdb1/CameraRecord", cameras.get("ICAM0000000000000001").getString("recordPath"));
		// A fresh activity, so the spinner positions checked next can only come from what the box
		// reports back.
		DeviceSettingActivity reopened = open(2);
		openTheCamera(reopened);
		assertEquals(1, ((Spinner) reopened.findViewById(R.id.camera_recording_type_spinner)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) reopened.findViewById(R.id.camera_storage_location_spinner)).getSelectedItemPosition());
		reopened.findViewById(R.id.bottom_bar_btn_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting after the confirm dialog empties the box's camera map.
		waitFor(cameras::isEmpty);
	}

	/** The box's one camera opened from its list, with its channels and the box's disks loaded. */
	private static void openTheCamera(DeviceSettingActivity activity) throws Exception {
		// Waits for the list to hold the single camera before clicking row 0.
		waitFor(() -> ((ListView) activity.findViewById(R.id.list)).getCount() == 1);
		shadowOf((ListView) activity.findViewById(R.id.list)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Storage spinner count 2 means the disks have loaded, so selection 1 points at a real
		// entry.
		waitFor(() -> activity.findViewById(R.id.camera_recording_type_spinner).getVisibility() == View.VISIBLE
				&& ((Spinner) activity.findViewById(R.id.camera_storage_location_spinner)).getCount() == 2);
	}

	@Test
	public void theBoxPasswordIsChangedButNotWithAWrongOldOne() throws Exception {
		// The box password is shared with the other tests, whose setup uses 888888, so it is
		// restored in finally.
		SimulatedBox simulated = (SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001");
		try {
			DeviceSettingActivity activity = open(1);
			activity.findViewById(R.id.Change_password_button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			((EditText) activity.findViewById(R.id.old_password_edit)).setText("wrong");
			((EditText) activity.findViewById(R.id.new_password_edit)).setText("newpass1");
			((EditText) activity.findViewById(R.id.confirm_password_edit)).setText("newpass1");
			// A wrong old password is refused with a dialog, and the box keeps 888888.
			activity.findViewById(R.id.check_change_password_button).performClick();
			TextView refusal = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_text);
			assertEquals(activity.getString(R.string.password_error_code_old_password_is_incorrect), refusal.getText().toString());
			assertEquals("888888", simulated.password);

			((EditText) activity.findViewById(R.id.old_password_edit)).setText("888888");
			((EditText) activity.findViewById(R.id.confirm_password_edit)).setText("NEWPASS1");
			activity.findViewById(R.id.check_change_password_button).performClick();
			refusal = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_text);
			assertEquals(activity.getString(R.string.password_error_code_not_match_the_confirm_password), refusal.getText().toString());
			assertEquals("888888", simulated.password);

			((EditText) activity.findViewById(R.id.confirm_password_edit)).setText("newpass1");
			// With a correct old password and a matching confirmation, the change reaches the box.
			activity.findViewById(R.id.check_change_password_button).performClick();
			waitFor(() -> "newpass1".equals(simulated.password));
		} finally {
			simulated.password = "888888";
		}
	}

	@Test
	public void theBoxsOwnAccessPointIsGivenANameAndPassword() throws Exception {
		DeviceSettingActivity activity = open(1);
		activity.findViewById(R.id.ap_setting_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText ssid = (EditText) activity.findViewById(R.id.wifi_setting_ssid);
		// The access point name is read from the box asynchronously. Editing before it arrives
		// would be overwritten.
		waitFor(() -> "KalayBox-0001".equals(ssid.getText().toString()));
		ssid.setText("Cabin");
		((Spinner) activity.findViewById(R.id.wifi_setting_security_spinner)).setSelection(2);
		((EditText) activity.findViewById(R.id.wifi_setting_password)).setText("short");
		activity.findViewById(R.id.confirm_button).performClick();
		// "short" has 5 characters, under the 8 required, so a toast refuses it.
		assertEquals(activity.getString(R.string.wifi_setting_wap_error_password_must_be_8_characters), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.wifi_setting_password)).setText("longenough");
		activity.findViewById(R.id.confirm_button).performClick();
		waitFor(activity::isFinishing);
		// A successful access point change finishes the activity with result code 12.
		assertEquals(12, shadowOf(activity).getResultCode());
		SimulatedBox simulated = (SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001");
		assertEquals("Cabin", ReflectionHelpers.getField(simulated, "apSsid"));
		assertEquals("longenough", ReflectionHelpers.getField(simulated, "apPassword"));
	}

	@Test
	public void theBoxIsDeletedFromTheCloudTheAppAndItsDevices() throws Exception {
		// This test runs its own cloud server and stops it in finally.
		CloudServer cloud = new CloudServer(0);
		try {
			String token = CloudAccount.activated(cloud, "bo@example.com", "secret1");
			// The box is registered on the cloud under the activated account, so the delete has a
			// cloud entry to remove.
			VSaaS_JSON_API.DevicecAPI_Add(token, "KBOX0000000000000001", "admin", "888888", "Home box", "0", "1022", "35");
			// The account address and password are stored as the app's account before the screen
			// opens.
			CloudAccountInfo.putEmail(context, "bo@example.com");
			CloudAccountInfo.putPassword(context, "secret1");
			// The box is also put in the smart device table, the third place the delete must
			// clear.
			new DatabaseManager(context).addSmartDevBase("KBOX0000000000000001", ClassCode.BOX, "Kalay Box", "Home box", "888888", 0, "");

			DeviceSettingActivity activity = open(1);
			shadowOf(Looper.getMainLooper()).idle();
			activity.findViewById(R.id.bottom_bar_btn_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(activity::isFinishing);
			// Result code 10, and the box is gone from the cloud list, the smart device table and
			// the device rows.
			assertEquals(10, shadowOf(activity).getResultCode());
			assertFalse(VSaaS_JSON_API.DevicecAPI_GetList(token).contains("KBOX0000000000000001"));
			assertFalse(new DatabaseManager(context).haveSmartDevBase("KBOX0000000000000001"));
			assertNull(P2PCloudContent.Device.restoreDeviceWithId(context, box));
		} finally {
			cloud.stop();
		}
	}

	@Test
	public void theBoxTakesTheNewerFirmwareTheFirmwareServerOffers() throws Exception {
		// A stub firmware server whose address is published in the update.url property and cleared
		// again in finally.
		FirmwareServer server = new FirmwareServer(0);
		SimulatedBox simulated = (SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001");
		try {
			System.setProperty("update.url", server.url());
			DeviceSettingActivity activity = open(1);
			View version = activity.findViewById(R.id.Version_layout);
			// The version row is clicked again on each poll until the update button appears.
			waitFor(() -> { version.performClick(); shadowOf(Looper.getMainLooper()).idle(); return activity.findViewById(R.id.OTA_button) != null; });
			// The box reports 1.0.0 before the update.
			assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.Version_text)).getText().toString().trim());
			activity.findViewById(R.id.OTA_button).performClick();
			// Waits until the update dialog is showing with a positive button before confirming
			// it.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(activity::isFinishing);
			// After the update the activity finishes with result code 9, and the box runs 1.0.1.
			assertEquals(9, shadowOf(activity).getResultCode());
			assertEquals("1.0.1", simulated.firmware);
		} finally {
			// Restores the shared box's firmware so other tests see 1.0.0 again.
			simulated.firmware = "1.0.0";
			System.clearProperty("update.url");
			server.stop();
		}
	}

	@Test
	public void aDiskAndTheBoxAreRenamed() throws Exception {
		SimulatedBox simulated = (SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001");
		try {
			DeviceSettingActivity disks = open(1);
			disks.findViewById(R.id.disk_nickname_layout).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView names = (ListView) disks.findViewById(R.id.disk_list);
			// The box reports two disks, and the first is named "USB disk".
			waitFor(() -> names.getAdapter().getCount() == 2);
			EditText first = (EditText) names.getAdapter().getView(0, null, names).findViewById(R.id.disk_edit);
			assertEquals("USB disk", first.getText().toString());
			first.setText("Photos");
			disks.findViewById(R.id.rename_button).performClick();
			// The box keeps disk names in its private JSON conf. The first disk's alias becomes
			// "Photos".
			waitFor(() -> "Photos".equals(ReflectionHelpers.<org.json.JSONObject>getField(simulated, "conf")
					.optJSONArray("disks").optJSONObject(0).optString("alias")));

			// A second, fresh activity for the box name, which is on the mode 1 page.
			DeviceSettingActivity box = open(1);
			shadowOf(Looper.getMainLooper()).idle();
			((EditText) box.findViewById(R.id.device_nickname_edit)).setText("Attic box");
			box.findViewById(R.id.button_setting).performClick();
			// The name change sets result code 20 without any waiting and is saved to the device
			// row.
			assertEquals(20, shadowOf(box).getResultCode());
			assertEquals("Attic box", P2PCloudContent.Device.restoreDeviceWithId(context, this.box).mDeviceName);
		} finally {
			// Puts the first disk's alias back, since the simulated box is shared.
			ReflectionHelpers.<org.json.JSONObject>getField(simulated, "conf").optJSONArray("disks").optJSONObject(0).put("alias", "USB disk");
		}
	}

	/** The network screen of a fresh settings screen, once the box's mode is shown. */
	private DeviceSettingActivity networkScreen() throws Exception {
		// Opens the network page on a fresh activity.
		DeviceSettingActivity activity = open(1);
		activity.findViewById(R.id.network_setting_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The box's current mode is known once the DHCP image has a drawable and one of the two
		// options shows the selected box.
		waitFor(() -> ((ImageView) activity.findViewById(R.id.network_setting_dhcp_select_image_view)).getDrawable() != null
				&& (selected(activity, R.id.network_setting_dhcp_select_image_view) || selected(activity, R.id.network_setting_static_ip_select_image_view)));
		return activity;
	}

	private static boolean selected(DeviceSettingActivity activity, int mode) {
		// Compares the resource id the drawable was created from with the selected checkbox image.
		return shadowOf(((ImageView) activity.findViewById(mode)).getDrawable()).getCreatedFromResId() == R.drawable.checkbox_selected;
	}

	@Test
	public void theBoxGoesToAStaticAddressAndBackToDhcp() throws Exception {
		DeviceSettingActivity fixed = networkScreen();
		// The box starts in DHCP mode.
		assertTrue(selected(fixed, R.id.network_setting_dhcp_select_image_view));
		fixed.findViewById(R.id.network_setting_static_ip_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) fixed.findViewById(R.id.network_setting_static_ip_ipaddr_text)).setText("192.0.2.30");
		((EditText) fixed.findViewById(R.id.network_setting_static_ip_subnet_mask_text)).setText("255.255.255.0");
		((EditText) fixed.findViewById(R.id.network_setting_static_ip_gateway_text)).setText("192.0.2.1");
		((EditText) fixed.findViewById(R.id.network_setting_static_ip_dns_server_text)).setText("192.0.2.53");
		fixed.findViewById(R.id.confirm_button).performClick();
		waitFor(fixed::isFinishing);
		// Saving a static address finishes the activity with result code 8.
		assertEquals(8, shadowOf(fixed).getResultCode());

		DeviceSettingActivity back = networkScreen();
		// A new screen reads the mode back from the box, which shows the box kept the static
		// address.
		assertTrue(selected(back, R.id.network_setting_static_ip_select_image_view));
		back.findViewById(R.id.network_setting_dhcp_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		back.findViewById(R.id.confirm_button).performClick();
		waitFor(back::isFinishing);
		// Switching back is checked on a third fresh network screen.
		assertTrue(selected(networkScreen(), R.id.network_setting_dhcp_select_image_view));
	}
}
