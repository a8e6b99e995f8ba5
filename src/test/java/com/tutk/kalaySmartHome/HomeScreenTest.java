/*
 * Drives ActivityDevicesMain_Gi and the screens it opens, using a stub cloud, a stub firmware
 * server and simulated devices. Before each test an activated account gets a gateway and a camera
 * on the cloud. Each test then logs in through the log-in page, either by typing or through
 * homeAfterLogIn with stored credentials, and follows what the home screen starts. The devices
 * connected along the way stay in static lists: AllDeviceList, ActivityDevicesMain_Gi.mCameraList
 * and InitCamActivity.DeviceList. For that reason the @After detaches, disconnects and clears them
 * before stopping the servers.
 */
package com.tutk.kalaySmartHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.SimulatedCamera;
import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.kalaySmartHome.DeviceOnCloud.LoginActivity;
import com.tutk.kalaySmartHome.DeviceOnCloud.LoginPageActivity;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_List;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_List;
import com.tutk.kalaySmartHome.KalayCamera.InitCamActivity;
import com.tutk.kalaySmartHome.KalayCamera.LiveViewActivity;
import com.tutk.kalaySmartHome.KalayCamera.MultiViewActivity;
import com.tutk.kalaySmartHome.OTA.UpgradeFWListActivity;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_List;
import com.tutk.smarthome.BuildConfig;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.MainLooper;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.LoadedGateway;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.HomeAutomationCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.CloudAccount;
import stubserver.CloudServer;
import stubserver.FirmwareServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private CloudServer cloud;
	private FirmwareServer firmware;

	@Before
	public void anAccountWithAGatewayAndACamera() throws Exception {
		cloud = new CloudServer(0);
		firmware = new FirmwareServer(0);
		// The firmware server's URL is set in the ota.url property, read in the firmware-offer
		// test.
		System.setProperty("ota.url", firmware.url());
		// The token of an account already activated on the stub cloud, used to add the two
		// devices.
		String token = CloudAccount.activated(cloud, "ann@example.com", "secret1");
		// Registers the gateway and the camera that the home screen should count, with the class
		// codes as given.
		VSaaS_JSON_API.DevicecAPI_Add(token, "GWAY0000000000000001", "admin", "888888", "Hall", "0", "244", "1");
		VSaaS_JSON_API.DevicecAPI_Add(token, "ICAM0000000000000001", "admin", "888888", "Porch", "0", "1023", "1");
	}

	/** The devices the home screen connected stop here, not in a later test. */
	@After
	public void stopAll() throws Exception {
		LoadedGateway.closeLoadingDialog();
		for (SmartDevBase device : AllDeviceList.mDeviceList) {
			// The gateway delegate and the listener are cleared before disconnect, so nothing from
			// this test is called back while the devices close.
			if (device instanceof TUTK_Gateway) ((TUTK_Gateway) device).delegate_Gateway_Sensor = null;
			device.listener = null;
			device.disconnect();
		}
		for (HomeAutomationCamera camera : ActivityDevicesMain_Gi.mCameraList) camera.disconnect();
		// Twenty-five rounds of idle plus a 20 ms sleep, about half a second, let work posted by
		// the closing devices run before the lists are emptied.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The static lists are emptied, so the next test's home screen starts with no devices.
		AllDeviceList.mDeviceList.clear();
		AllDeviceList.mAccessoryList.clear();
		ActivityDevicesMain_Gi.mCameraList.clear();
		InitCamActivity.DeviceList.clear();
		cloud.stop();
		firmware.stop();
	}

	/**
	 * Waits up to 15000 ms for the condition, for the log-ins and device connections these tests
	 * go through.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		MainLooper.waitFor(done, 15000);
	}

	@Test
	public void aUserLogsInFromTheLauncherAndTheHomeScreenCountsTheirDevices() throws Exception {
		LoginActivity welcome = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The launcher's log-in button must start LoginPageActivity, whose intent is reused to
		// build it.
		welcome.findViewById(R.id.login).performClick();
		Intent toLogin = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginPageActivity.class.getName(), toLogin.getComponent().getClassName());

		LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.edit_email)).setText("ann@example.com");
		((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		// A one-element array, because the lambda may only capture effectively final variables; it
		// stores the peeked intent for use after the wait.
		final Intent[] toHome = new Intent[1];
		waitFor(() -> (toHome[0] = shadowOf(login).peekNextStartedActivity()) != null);
		assertEquals(ActivityDevicesMain_Gi.class.getName(), toHome[0].getComponent().getClassName());

		ActivityDevicesMain_Gi home = Robolectric.buildActivity(ActivityDevicesMain_Gi.class, toHome[0]).setup().get();
		TextView gateways = (TextView) home.findViewById(R.id.textView_gateway_count);
		TextView cameras = (TextView) home.findViewById(R.id.textView_ipcam_count);
		// The counts are checked only after both views become visible, and each must show 1 for
		// the account's single gateway and camera.
		waitFor(() -> gateways.getVisibility() == View.VISIBLE && cameras.getVisibility() == View.VISIBLE);
		assertEquals("1", gateways.getText().toString());
		assertEquals("1", cameras.getText().toString());
	}

	@Test
	public void aPushEventOpensTheCameraItIsAbout() throws Exception {
		CloudAccountInfo.putEmail(RuntimeEnvironment.getApplication(), "ann@example.com");
		CloudAccountInfo.putPassword(RuntimeEnvironment.getApplication(), "secret1");
		// With stored credentials the page logs in by itself, and it passes the push_event_uid
		// extra to the home screen under PUSH_EVENT_UID.
		LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class,
				new Intent().putExtra("push_event_uid", "ICAM0000000000000001")).setup().get();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent toHome = shadowOf(login).getNextStartedActivity();
		assertEquals("ICAM0000000000000001", toHome.getStringExtra(ActivityDevicesMain_Gi.PUSH_EVENT_UID));

		ActivityDevicesMain_Gi home = Robolectric.buildActivity(ActivityDevicesMain_Gi.class, toHome).setup().get();
		// The home screen opens MultiViewActivity for the pushed camera, which in turn starts
		// LiveViewActivity.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MultiViewActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<MultiViewActivity> cameras = Robolectric.buildActivity(MultiViewActivity.class, opened).setup();
		assertEquals(LiveViewActivity.class.getName(), shadowOf(cameras.get()).getNextStartedActivity().getComponent().getClassName());
		cameras.pause();
	}

	/** The home screen as the stored account's log-in opens it, its devices counted. */
	private static ActivityDevicesMain_Gi homeAfterLogIn() throws Exception {
		CloudAccountInfo.putEmail(RuntimeEnvironment.getApplication(), "ann@example.com");
		CloudAccountInfo.putPassword(RuntimeEnvironment.getApplication(), "secret1");
		// The two storage permissions are granted before the screens are built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With the stored credentials this page logs in without input and starts the home screen,
		// built from that intent below.
		LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		ActivityDevicesMain_Gi home = Robolectric.buildActivity(ActivityDevicesMain_Gi.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		waitFor(() -> home.findViewById(R.id.textView_gateway_count).getVisibility() == View.VISIBLE);
		return home;
	}

	@Test
	public void aWiFiLightJustAddedOpensTheLightList() throws Exception {
		// The light is added on the cloud before the log-in, so the home screen loads it with the
		// other devices.
		VSaaS_JSON_API.DevicecAPI_Add(VSaaS_JSON_API.JWT_Auth("ann@example.com", "secret1"),
				"LITE0000000000000001", "admin", "888888", "Lamp", "0", "241", "2");
		ActivityDevicesMain_Gi home = homeAfterLogIn();
		home.findViewById(R.id.button_plus).performClick();
		Intent add = shadowOf(home).getNextStartedActivity();
		// The plus button's screen is answered with the TUTK_Light class-code value as result
		// code; the home screen must then start the light list.
		shadowOf(home).receiveResult(add, ClassCode.TUTK_Light.getValue(), null);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(Activity_Lighting_List.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBackKeyLeavesTheHomeScreenOpen() throws Exception {
		ActivityDevicesMain_Gi home = homeAfterLogIn();
		// A full back press, down then up, must leave the home screen open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(home.isFinishing());
	}

	@Test
	public void theGatewayButtonListsTheGatewayAndAGatewayIsDeletedFromTheList() throws Exception {
		ActivityDevicesMain_Gi home = homeAfterLogIn();
		home.findViewById(R.id.button_gateway).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(Activity_Gateway_List.class.getName(), opened.getComponent().getClassName());

		Activity_Gateway_List gateways = Robolectric.buildActivity(Activity_Gateway_List.class, opened).setup().get();
		ListView list = (ListView) gateways.findViewById(R.id.lstGatewayList);
		// The row's status comes in asynchronously, so the wait rebuilds row 0 until it shows
		// connected.
		waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.status)).getText().toString()
				.equals(gateways.getString(R.string.connConnected)));
		// The title is the name given to the gateway on the cloud in the set-up.
		assertEquals("Hall", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());

		// The right bar button brings up the checkboxes; row 0 is ticked, deleted and confirmed.
		gateways.findViewById(R.id.bar_right_text_btn).performClick();
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cbx)).setChecked(true);
		gateways.findViewById(R.id.bottom_bar_btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String token = VSaaS_JSON_API.JWT_Auth("ann@example.com", "secret1");
		// Each poll moves the main looper 100 ms ahead, running posted and delayed work, then asks
		// the cloud. The wait ends once the gateway's UID is gone from the account's list.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return !VSaaS_JSON_API.DevicecAPI_GetList(token).contains("GWAY0000000000000001");
		});
		// The deletion must also remove the gateway's row from the phone's database.
		assertFalse(new DatabaseManager(gateways).haveSmartDevBase("GWAY0000000000000001"));
	}

	@Test
	public void aCameraEventIsNotifiedAndItsNotificationLeadsToTheCamera() throws Exception {
		ActivityDevicesMain_Gi home = homeAfterLogIn();
		// The camera's channel 0 must be connected before the event is raised.
		waitFor(() -> ActivityDevicesMain_Gi.mCameraList.get(0).getCamera().isChannelConnected(0));
		((SimulatedCamera) SimulatedNetwork.device("ICAM0000000000000001")).raiseEvent(1);
		NotificationManager notices = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notices).size() == 1);
		// The tapped notification's saved intent must lead to the log-in page with the camera's
		// UID, the same path the push test follows.
		Intent tapped = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(LoginPageActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals("ICAM0000000000000001", tapped.getStringExtra(ActivityDevicesMain_Gi.PUSH_EVENT_UID));
	}

	@Test
	public void theMenusAboutShowsTheAppsVersion() throws Exception {
		ActivityDevicesMain_Gi home = homeAfterLogIn();
		home.findViewById(R.id.btnInfo).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The About screen's version text must contain the build's VERSION_NAME.
		assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains(BuildConfig.VERSION_NAME));
	}

	@Test
	public void newerFirmwareIsOfferedAndItsUpgradeOpensTheFirmwareList() throws Exception {
		ActivityDevicesMain_Gi home = homeAfterLogIn();
		// The offer comes from the firmware stub after log-in, so the wait looks for a showing
		// alert with the new-firmware title.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(home.getString(R.string.title_found_new_firmware_version)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted before reading the started activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UpgradeFWListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The list's row that shows this title. */
	private static View row(ListView list, String title) {
		// Returns null when no row shows the title, which the waits below treat as not there yet.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) return row;
		}
		return null;
	}

	@Test
	public void aGatewayOfProtocol110IsListedOnlineAndArmedAndItsPlugSwitches() throws Exception {
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000006");
		// AID 0's function 3 and AID 2's function 1 are set before log-in. The list must show the
		// arm drawable for this gateway, and the plug's function 1 starts at 0.
		simulated.find(0).functions.put(3, new short[] { 1, 0 });
		simulated.find(2).functions.put(1, new short[] { 0 });
		// This gateway is added to the account before log-in, so the home screen loads it too.
		VSaaS_JSON_API.DevicecAPI_Add(VSaaS_JSON_API.JWT_Auth("ann@example.com", "secret1"),
				"GWAY0000000000000006", "admin", "888888", "Attic", "0", "244", "1");
		ActivityDevicesMain_Gi home = homeAfterLogIn();
		home.findViewById(R.id.button_gateway).performClick();
		ActivityController<Activity_Gateway_List> listed = Robolectric.buildActivity(Activity_Gateway_List.class, shadowOf(home).getNextStartedActivity()).setup();
		Activity_Gateway_List gateways = listed.get();
		ListView list = (ListView) gateways.findViewById(R.id.lstGatewayList);
		// Waits for the "Attic" row to show connected and for its alarm image to be created from
		// btn_gateway_arm.
		waitFor(() -> row(list, "Attic") != null && ((TextView) row(list, "Attic").findViewById(R.id.status)).getText().toString()
				.equals(gateways.getString(R.string.connConnected))
				&& shadowOf(row(list, "Attic").findViewById(R.id.img_alarm).getBackground()).getCreatedFromResId() == R.drawable.btn_gateway_arm);

		row(list, "Attic").findViewById(R.id.itemInfoBody).performClick();
		ActivityController<Activity_Gateway_Sensor_List> opened = Robolectric.buildActivity(Activity_Gateway_Sensor_List.class,
				shadowOf(gateways).getNextStartedActivity()).setup();
		Activity_Gateway_Sensor_List accessories = opened.get();
		ListView rows = (ListView) accessories.findViewById(R.id.floatingSwipeListView).findViewById(R.id.lstGatewayList);
		// The power icon is tapped only once its click listener is set, and the tap must change
		// the plug's function 1 from 0 to 1.
		waitFor(() -> row(rows, "Heater plug") != null && row(rows, "Heater plug").findViewById(R.id.img_powerStatus).hasOnClickListeners());
		row(rows, "Heater plug").findViewById(R.id.img_powerStatus).performClick();
		waitFor(() -> simulated.find(2).functions.get(1)[0] == 1);
		// Tears down the two opened screens, the newest first.
		opened.pause().stop().destroy();
		listed.pause().stop().destroy();
	}

	@Test
	public void aSensorSetOffAfterTheGatewayListWasOpenedLightsTheEventBadge() throws Exception {
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001");
		// AID 3's function 5 is set to 0 before log-in.
		simulated.find(3).functions.put(5, new short[] { 0 });
		ActivityDevicesMain_Gi home = homeAfterLogIn();
		// Waits until the home screen's gateway holds four accessories before opening the list.
		waitFor(() -> AllDeviceList.getGatewayByUID("GWAY0000000000000001").pAccessory.size() == 4);
		home.findViewById(R.id.button_gateway).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		ActivityController<Activity_Gateway_List> gateways = Robolectric.buildActivity(Activity_Gateway_List.class, opened).setup();
		// the list's password check on a session of its own is done before the user goes back
		long settled = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > settled);
		gateways.pause().stop().destroy();
		// The home screen gets back a result of 0 with an empty intent for the closed list.
		shadowOf(home).receiveResult(opened, 0, new Intent());
		// The sensor is set off only after the list is closed, and the home screen's event badge
		// must then show.
		simulated.trigger(3);
		waitFor(() -> home.findViewById(R.id.img_gateway_event).getVisibility() == View.VISIBLE);
		// Puts 0 back in AID 3's function 5 after the trigger, as the set-up of this test had it.
		simulated.find(3).functions.put(5, new short[] { 0 });
	}
}
