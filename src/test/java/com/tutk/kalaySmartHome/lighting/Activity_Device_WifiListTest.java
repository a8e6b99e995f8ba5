/*
 * Checks that choosing a network from the gateway's Wi-Fi list and entering its password makes the
 * simulated gateway join that network. The activity receives the gateway's uid and a class code as
 * extras. The test waits until two networks have arrived from the gateway. Tapping the second
 * network opens a password dialog whose view is an EditText. Confirming the dialog must set the
 * simulated gateway's SSID and close the screen.
 */
package com.tutk.kalaySmartHome.lighting;

import static org.junit.Assert.assertEquals;
import static com.tutk.smarthome.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.smarthome.dev.LoadedGateway;
import com.tutk.smarthome.dev.TUTK_Gateway;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Activity_Device_WifiListTest {

	private TUTK_Gateway gateway;

	@After
	public void forgetTheGateway() throws Exception {
		LoadedGateway.forget(gateway);
	}

	@Test
	public void theGatewayJoinsANetworkPickedFromItsList() throws Exception {
		gateway = LoadedGateway.load("GWAY0000000000000001");

		Activity_Device_WifiList wifi = Robolectric.buildActivity(Activity_Device_WifiList.class,
				new Intent().putExtra("dev_uid", "GWAY0000000000000001").putExtra("dev_classcode", (short) 244)).setup().get();
		// The list has no id to look it up by, so it is taken as the first child of the content
		// view.
		ListView networks = (ListView) ((android.view.ViewGroup) wifi.findViewById(android.R.id.content)).getChildAt(0);
		// The networks arrive from the simulated gateway after setup, so the test waits for the
		// count instead of reading it right away.
		waitFor(() -> networks.getCount() == 2);
		assertEquals("HomeNet", networks.getItemAtPosition(0));

		// Position 1 is the second network, the one the final wait expects the gateway to join as
		// "Guest".
		shadowOf(networks).performItemClick(1);
		AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(password).getView()).setText("guestpass");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001");
		// Both conditions must hold at the same time. Polling covers the time the join request
		// takes to reach the simulated gateway.
		waitFor(() -> "Guest".equals(simulated.wifiSsid()) && wifi.isFinishing());
	}
}
