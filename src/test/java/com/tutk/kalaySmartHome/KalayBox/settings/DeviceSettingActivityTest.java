package com.tutk.kalaySmartHome.KalayBox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.SimulatedBox;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.device.apis.TunnelManager;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {

	private Context context;
	private long box;

	/** The box connected, as the main screen leaves it before opening its settings. */
	@Before
	public void connectTheBox() throws Exception {
		context = RuntimeEnvironment.getApplication();
		P2PCloudContent.init(context);
		P2PCloudContent.Device device = new P2PCloudContent.Device("KBOX0000000000000001");
		device.mAdminPassword = "888888";
		device.save(context);
		box = device.mId;
		Intent intent = new Intent(context, CloudDeviceManagerService.class);
		CloudDeviceManagerService created = Robolectric.buildService(CloudDeviceManagerService.class, intent).create().get();
		CloudDeviceManagerService.LocalBinder binder = (CloudDeviceManagerService.LocalBinder) created.onBind(intent);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName(context, CloudDeviceManagerService.class), binder);
		binder.getService().connectWithDevice(box);
		waitFor(() -> TunnelManager.getInstance(context).isTunnelConnected(box));
	}

	@After
	public void disconnect() throws Exception {
		TunnelManager.getInstance(context).disconnectWithAllDevice();
		waitFor(() -> !TunnelManager.getInstance(context).isTunnelConnected(box));
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private DeviceSettingActivity open(int mode) {
		return Robolectric.buildActivity(DeviceSettingActivity.class, new Intent()
				.putExtra(DeviceSettingActivity.BUNDLE_KEY_MODE, mode)
				.putExtra(DeviceSettingActivity.BUNDLE_KEY_DEVICE_ID, box)
				.putExtra("DeviceSettingActivity.DeviceOnline", true)).setup().get();
	}

	private static ListView list(DeviceSettingActivity activity, String tag) {
		android.app.Fragment shown = activity.getFragmentManager().findFragmentByTag(tag);
		return shown == null ? new ListView(activity) : (ListView) shown.getView();
	}

	@Test
	public void theBoxJoinsAWifiNetworkPickedFromItsScan() throws Exception {
		DeviceSettingActivity activity = open(1);
		activity.findViewById(R.id.wifi_setting_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.wifi_setting_scan_btn).performClick();
		waitFor(() -> list(activity, "DeviceSettingNetworkWifiScanFragment").getCount() > 0);
		ListView networks = list(activity, "DeviceSettingNetworkWifiScanFragment");
		View row = networks.getAdapter().getView(0, null, networks);
		assertEquals("HomeNet", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		// Signal 80: the strongest icon.
		assertEquals(R.drawable.wifi_strength_high, shadowOf(((ImageView) row.findViewById(R.id.imgRight)).getDrawable()).getCreatedFromResId());

		shadowOf(networks).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("HomeNet", ((EditText) activity.findViewById(R.id.wifi_setting_ssid_name)).getText().toString());
		((EditText) activity.findViewById(R.id.wifi_setting_ssid_password)).setText("wifipass");
		activity.findViewById(R.id.confirm_button).performClick();
		waitFor(() -> context.getString(R.string.device_setting_network_ap_client_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCameraFoundOnTheLanIsAddedToTheBox() throws Exception {
		new DatabaseManager(context).addSmartDevBase("ICAM0000000000000001", ClassCode.IP_Camera, "IP Camera", "Porch", "888888", 0, "");
		DeviceSettingActivity activity = open(2);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_fourth).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.lan_search).performClick();
		waitFor(() -> list(activity, "com.tutk.p2pcloud.ui.settings.DeviceLanSearchFragment").getCount() > 0);
		ListView found = list(activity, "com.tutk.p2pcloud.ui.settings.DeviceLanSearchFragment");
		int camera = 0;
		while (!String.valueOf(found.getItemAtPosition(camera)).startsWith("ICAM0000000000000001")) camera++;
		shadowOf(found).performItemClick(camera);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ICAM0000000000000001", ((EditText) activity.findViewById(R.id.device_uid)).getText().toString());

		((EditText) activity.findViewById(R.id.device_password)).setText("888888");
		activity.findViewById(R.id.confirm_button).performClick();
		waitFor(() -> activity.findViewById(R.id.device_uid) == null);
		waitFor(() -> ((ListView) activity.findViewById(R.id.list)).getCount() == 1);
	}

	@Test
	public void theBoxPasswordIsChangedButNotWithAWrongOldOne() throws Exception {
		SimulatedBox simulated = (SimulatedBox) SimulatedNetwork.device("KBOX0000000000000001");
		try {
			DeviceSettingActivity activity = open(1);
			activity.findViewById(R.id.Change_password_button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			((EditText) activity.findViewById(R.id.old_password_edit)).setText("wrong");
			((EditText) activity.findViewById(R.id.new_password_edit)).setText("newpass1");
			((EditText) activity.findViewById(R.id.confirm_password_edit)).setText("newpass1");
			activity.findViewById(R.id.check_change_password_button).performClick();
			TextView refusal = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_text);
			assertEquals(activity.getString(R.string.password_error_code_old_password_is_incorrect), refusal.getText().toString());
			assertEquals("888888", simulated.password);

			((EditText) activity.findViewById(R.id.old_password_edit)).setText("888888");
			activity.findViewById(R.id.check_change_password_button).performClick();
			waitFor(() -> "newpass1".equals(simulated.password));
		} finally {
			simulated.password = "888888";
		}
	}

	/** The network screen of a fresh settings screen, once the box's mode is shown. */
	private DeviceSettingActivity networkScreen() throws Exception {
		DeviceSettingActivity activity = open(1);
		activity.findViewById(R.id.network_setting_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> ((ImageView) activity.findViewById(R.id.network_setting_dhcp_select_image_view)).getDrawable() != null
				&& (selected(activity, R.id.network_setting_dhcp_select_image_view) || selected(activity, R.id.network_setting_static_ip_select_image_view)));
		return activity;
	}

	private static boolean selected(DeviceSettingActivity activity, int mode) {
		return shadowOf(((ImageView) activity.findViewById(mode)).getDrawable()).getCreatedFromResId() == R.drawable.checkbox_selected;
	}

	@Test
	public void theBoxGoesToAStaticAddressAndBackToDhcp() throws Exception {
		DeviceSettingActivity fixed = networkScreen();
		assertTrue(selected(fixed, R.id.network_setting_dhcp_select_image_view));
		fixed.findViewById(R.id.network_setting_static_ip_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) fixed.findViewById(R.id.network_setting_static_ip_ipaddr_text)).setText("192.0.2.30");
		((EditText) fixed.findViewById(R.id.network_setting_static_ip_subnet_mask_text)).setText("255.255.255.0");
		((EditText) fixed.findViewById(R.id.network_setting_static_ip_gateway_text)).setText("192.0.2.1");
		((EditText) fixed.findViewById(R.id.network_setting_static_ip_dns_server_text)).setText("192.0.2.53");
		fixed.findViewById(R.id.confirm_button).performClick();
		waitFor(fixed::isFinishing);
		assertEquals(8, shadowOf(fixed).getResultCode());

		DeviceSettingActivity back = networkScreen();
		assertTrue(selected(back, R.id.network_setting_static_ip_select_image_view));
		back.findViewById(R.id.network_setting_dhcp_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		back.findViewById(R.id.confirm_button).performClick();
		waitFor(back::isFinishing);
		assertTrue(selected(networkScreen(), R.id.network_setting_dhcp_select_image_view));
	}
}
