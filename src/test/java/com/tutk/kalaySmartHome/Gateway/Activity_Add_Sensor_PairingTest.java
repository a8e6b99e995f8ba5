/*
 * Pairs a sensor through Activity_Add_Sensor_Pairing with a simulated gateway. The gateway is
 * loaded by LoadedGateway and the pairing screen is opened for its UID. A tap on the outlet image
 * must grow the simulated gateway's aids() by one and show the success toast. LoadedGateway.forget
 * runs after the test.
 */
package com.tutk.kalaySmartHome.Gateway;

import static com.tutk.smarthome.MainLooper.waitFor;

import android.content.Intent;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.LoadedGateway;
import com.tutk.smarthome.dev.TUTK_Gateway;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Activity_Add_Sensor_PairingTest {

	private TUTK_Gateway gateway;

	@After
	public void forgetTheGateway() throws Exception {
		LoadedGateway.forget(gateway);
	}

	@Test
	public void aWaitingSensorIsPairedToTheGateway() throws Exception {
		gateway = LoadedGateway.load("GWAY0000000000000003");
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000003");
		// Taking the count first lets the wait compare against that count plus one, whatever the
		// simulation already holds.
		int before = simulated.aids().size();

		Activity_Add_Sensor_Pairing pairing = Robolectric.buildActivity(Activity_Add_Sensor_Pairing.class, new Intent()
				.putExtra("dev_uid", "GWAY0000000000000003").putExtra("dev_classcode", (short) 244)).setup().get();
		pairing.findViewById(R.id.view_device_abocom_outlet_0_imageView).performClick();
		waitFor(() -> simulated.aids().size() == before + 1);
		// The toast is checked only after the new entry exists on the gateway.
		waitFor(() -> pairing.getString(R.string.add_sensor_pairing_add_success).equals(ShadowToast.getTextOfLatestToast()));
	}
}
