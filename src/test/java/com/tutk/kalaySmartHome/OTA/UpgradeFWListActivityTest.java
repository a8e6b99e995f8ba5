package com.tutk.kalaySmartHome.OTA;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.tutk.IOTC.SimulatedCamera;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.smarthome.MainLooper;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.device.HomeAutomationCamera;
import com.tutk.smarthome.device.SmartDevFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.FirmwareServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeFWListActivityTest {

	/**
	 * Every wait in this test gets 15 seconds because the upgrade includes a camera restart.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		MainLooper.waitFor(done, 15000);
	}

	@Test
	public void aCameraWithNewerFirmwareIsUpgradedAndReportsTheNewVersion() throws Exception {
		FirmwareServer firmware = new FirmwareServer(0);
		System.setProperty("ota.url", firmware.url());
		SimulatedCamera simulated = (SimulatedCamera) SimulatedNetwork.device("ICAM0000000000000001");
		HomeAutomationCamera camera = (HomeAutomationCamera) SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(),
				"ICAM0000000000000001", ClassCode.IP_Camera, "888888", "IP Camera", "Porch", 0, null);
		ActivityDevicesMain_Gi.mCameraList.add(camera);
		UpgradeFWListActivity upgrades = null;
		try {
			waitFor(() -> "1.1.0.0".equals(camera.getFWVersion()));
			upgrades = Robolectric.buildActivity(UpgradeFWListActivity.class).setup().get();
			ListView list = (ListView) upgrades.findViewById(R.id.lstUpgradeList);
			// A single row is expected: the one camera, whose firmware is older than the server's.
			waitFor(() -> list.getAdapter().getCount() == 1);

			View row = list.getAdapter().getView(0, null, list);
			row.findViewById(R.id.itemRoot).performClick();
			upgrades.findViewById(R.id.imgbtn_bar_right).performClick();
			// The confirm dialog is found by its message among all dialogs shown so far; only a
			// dialog that is still showing has its positive button clicked.
			for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
				if (shown.isShowing() && upgrades.getString(R.string.ota_updated_firmware_version).equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
					((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
			}
			// Both conditions are needed: the new firmware is installed and the session has
			// dropped, which marks the restart.
			waitFor(() -> "1.2.0.0".equals(simulated.firmware) && !camera.getCamera().isSessionConnected());

			// after its restart the camera is read again
			camera.connect();
			waitFor(() -> "1.2.0.0".equals(camera.getFWVersion()));
		} finally {
			// the user leaves the list, which ends its upgrade watch
			if (upgrades != null) upgrades.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Runs what the back key posted before the camera is disconnected.
			shadowOf(Looper.getMainLooper()).idle();
			camera.disconnect();
			ActivityDevicesMain_Gi.mCameraList.clear();
			simulated.firmware = "1.1.0.0";
			firmware.stop();
		}
	}
}

