/*
 * Tests FWVersionActivity, the gateway firmware screen, against a FirmwareServer whose URL goes in
 * the ota.url property. Each test loads a gateway from the simulated network into
 * AllDeviceList.mDeviceList, adds its GATEWAY accessory, waits for the connection and then opens
 * the screen with the UID. The three cases are an offered upgrade followed by reading the new
 * version after a restart, a model the server does not know, and an upgrade recorded in the OTA
 * table before the screen opened. @After closes the loading dialog, detaches and disconnects every
 * loaded device, then stops the server.
 */
package com.tutk.kalaySmartHome.OTA;

import static com.tutk.smarthome.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tutk.OTANotification.OTASharedPreferences;
import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.kalaySmartHome.KalayHomeApplication;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.LoadedGateway;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.device.SmartDevFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.FirmwareServer;

@RunWith(RobolectricTestRunner.class)
public class FWVersionActivityTest {

	private FirmwareServer firmware;

	@Before
	public void startFirmwareServer() throws Exception {
		firmware = new FirmwareServer(0);
		System.setProperty("ota.url", firmware.url());
		// The device and accessory lists are static and shared by all tests, so they are emptied
		// first.
		AllDeviceList.mDeviceList.clear();
		AllDeviceList.mAccessoryList.clear();
	}

	@After
	public void stopFirmwareServer() {
		LoadedGateway.closeLoadingDialog();
		for (SmartDevBase device : AllDeviceList.mDeviceList) {
			// The listener is dropped before disconnecting, so callbacks from the disconnect
			// cannot reach the screens of a finished test.
			device.listener = null;
			device.disconnect();
		}
		firmware.stop();
	}

	@Test
	public void showsTheLatestFirmwareWhoseUpgradeTheGatewayRunsAfterItsRestart() throws Exception {
		final SmartDevBase gateway = SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), "GWAY0000000000000001",
				ClassCode.TUTKGateway, "888888", "Smart Gateway", "Home", 0, null);
		AllDeviceList.mDeviceList.add(gateway);
		AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory("GWAY0000000000000001", 0, AccessoryType.GATEWAY, 0));
		waitFor(() -> gateway.mConnStatus == DevConnStatus.DevConnected);

		ActivityController<FWVersionActivity> controller = Robolectric.buildActivity(FWVersionActivity.class,
				new Intent().putExtra("dev_uid", "GWAY0000000000000001")).setup();
		final FWVersionActivity screen = controller.get();
		final TextView current = screen.findViewById(R.id.txtCurrVer);
		final TextView latest = screen.findViewById(R.id.txtLatestVer);
		// The gateway reports 1.0.0 as current and the server offers 1.0.1 as latest; with these
		// two the upgrade area is shown.
		waitFor(() -> "1.0.0".contentEquals(current.getText()) && "1.0.1".contentEquals(latest.getText()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_upgrade_area).getVisibility());

		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001");
		try {
			// The positive button of the latest alert confirms the upgrade; the screen then
			// finishes with STARTING_FW_UPGRADE as its result code.
			screen.findViewById(R.id.layout_upgrade).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(screen::isFinishing);
			assertEquals(FWVersionActivity.STARTING_FW_UPGRADE, shadowOf(screen).getResultCode());

			// once the gateway is back, the home screen's reload connects it anew; its screen reads the new version
			waitFor(() -> "1.0.1".equals(simulated.firmware));
			final SmartDevBase reloaded = SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), "GWAY0000000000000001",
					ClassCode.TUTKGateway, "888888", "Smart Gateway", "Home", 0, null);
			// The old object is removed, so only the reconnected one answers to this UID.
			AllDeviceList.mDeviceList.remove(gateway);
			AllDeviceList.mDeviceList.add(reloaded);
			waitFor(() -> reloaded.mConnStatus == DevConnStatus.DevConnected);
			final FWVersionActivity again = Robolectric.buildActivity(FWVersionActivity.class,
					new Intent().putExtra("dev_uid", "GWAY0000000000000001")).setup().get();
			final TextView now = again.findViewById(R.id.txtCurrVer);
			waitFor(() -> "1.0.1".contentEquals(now.getText()));
			// With 1.0.1 now both installed and latest, the upgrade area is GONE.
			assertEquals(View.GONE, again.findViewById(R.id.layout_upgrade_area).getVisibility());
		} finally {
			// Restores the simulated gateway for later tests: firmware back to 1.0.0 and function
			// 249 of the device found as 0 back to {1, 0, 0}.
			simulated.firmware = "1.0.0";
			simulated.find(0).functions.put(249, new short[] { 1, 0, 0 });
		}
	}

	@Test
	public void aGatewayWhoseModelTheFirmwareServerDoesNotKnowIsOfferedNoUpgrade() throws Exception {
		// A data file whose products object is empty gives a server that knows no model.
		File empty = File.createTempFile("firmware", ".json");
		Files.write(empty.toPath(), "{\"products\": {}}".getBytes());
		System.setProperty("firmware.data", empty.getPath());
		FirmwareServer unknowing = new FirmwareServer(0);
		// The property is cleared right after this server is built, so servers built later do not
		// pick up the empty file.
		System.clearProperty("firmware.data");
		System.setProperty("ota.url", unknowing.url());
		try {
			final SmartDevBase gateway = SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), "GWAY0000000000000001",
					ClassCode.TUTKGateway, "888888", "Smart Gateway", "Home", 0, null);
			AllDeviceList.mDeviceList.add(gateway);
			AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory("GWAY0000000000000001", 0, AccessoryType.GATEWAY, 0));
			waitFor(() -> gateway.mConnStatus == DevConnStatus.DevConnected);
			final FWVersionActivity screen = Robolectric.buildActivity(FWVersionActivity.class,
					new Intent().putExtra("dev_uid", "GWAY0000000000000001")).setup().get();
			final TextView current = screen.findViewById(R.id.txtCurrVer);
			// The wait also requires the latest dialog to be closed, which ends the server check;
			// only then is the hidden upgrade area asserted.
			waitFor(() -> "1.0.0".contentEquals(current.getText()) && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(View.GONE, screen.findViewById(R.id.layout_upgrade_area).getVisibility());
		} finally {
			unknowing.stop();
		}
	}

	@Test
	public void anUpgradeRecordedBeforeARestartIsToldWhenTheGatewayReportsItsFirmware() throws Exception {
		final SmartDevBase gateway = SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), "GWAY0000000000000001",
				ClassCode.TUTKGateway, "888888", "Smart Gateway", "Home", 0, null);
		AllDeviceList.mDeviceList.add(gateway);
		AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory("GWAY0000000000000001", 0, AccessoryType.GATEWAY, 0));
		waitFor(() -> gateway.mConnStatus == DevConnStatus.DevConnected);
		KalayHomeApplication app = (KalayHomeApplication) RuntimeEnvironment.getApplication();
		// A row for the gateway with version 1.0.0 in the OTA table records an upgrade begun
		// before the restart.
		app.mOTADBManager.addDataIntoTable("GWAY0000000000000001", "1.0.0");

		ActivityController<FWVersionActivity> controller = Robolectric.buildActivity(FWVersionActivity.class,
				new Intent().putExtra("dev_uid", "GWAY0000000000000001"));
		// The activity object is taken before setup() because startUpgrading needs it as a
		// Context; the upgrading flag is therefore already set when onCreate runs.
		final FWVersionActivity screen = controller.get();
		OTASharedPreferences.startUpgrading(screen);
		controller.setup();
		// The expected message is the device name, the upgrade text and the success text, joined
		// by single spaces.
		final String success = gateway.mstrName + " " + app.getString(R.string.txt_upgrade_firmware) + " " + app.getString(R.string.upload_file_success);
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
				d -> d instanceof AlertDialog && success.contentEquals(shadowOf((AlertDialog) d).getMessage())));
		// Reporting the result clears the upgrading flag and removes the table row, leaving 0
		// items.
		assertFalse(OTASharedPreferences.isUpgrading(screen));
		assertEquals(0, app.mOTADBManager.getItemQty());
	}
}
