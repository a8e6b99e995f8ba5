/*
 * Tests switching a gateway plug on, once from Activity_SmartPlug_List and once from the plug's
 * own screen, view_device_abocom_outlet. @Before loads the gateway through LoadedGateway and adds
 * plug accessory 2, named Desk plug. It also sets function 1 of the simulated plug to {0}. Each
 * test clicks its switch and waits until that value reads 1. @After forgets the gateway.
 */
package com.tutk.kalaySmartHome.SmartPlug;

import static org.junit.Assert.assertTrue;
import static com.tutk.smarthome.MainLooper.waitFor;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.LoadedGateway;
import com.tutk.smarthome.dev.TUTK_Gateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_SmartPlug_ListTest {

	private TUTK_Gateway gateway;
	private SimulatedGateway simulated;

	/** The gateway with its plug switched off, as the home screen loads them. */
	@Before
	public void theGatewayAndItsPlug() throws Exception {
		gateway = LoadedGateway.load("GWAY0000000000000001");
		LoadedGateway.accessory("GWAY0000000000000001", 2, AccessoryType.PLUG, "Desk plug");
		simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001");
		// The first value of function 1 is the plug state the tests watch: 0 before the click, 1
		// after it.
		simulated.find(2).functions.put(1, new short[] { 0 });
	}

	@After
	public void forgetThem() throws Exception {
		LoadedGateway.forget(gateway);
	}

	@Test
	public void aPlugIsSwitchedOnFromTheList() throws Exception {
		Activity_SmartPlug_List plugs = Robolectric.buildActivity(Activity_SmartPlug_List.class).setup().get();
		ListView list = (ListView) ((ViewGroup) plugs.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout row = (LinearLayout) list.getAdapter().getView(0, null, list);
		// In a list row the toggle is the second child.
		ToggleButton power = (ToggleButton) row.getChildAt(1);
		power.performClick();
		waitFor(() -> simulated.find(2).functions.get(1)[0] == 1);
	}

	@Test
	public void thePlugScreenSwitchesItAndShowsItsReadings() throws Exception {
		view_device_abocom_outlet screen = Robolectric.buildActivity(view_device_abocom_outlet.class, new Intent()
				.putExtra("dev_uid", "GWAY0000000000000001").putExtra("accessoryAID", 2)).setup().get();
		LinearLayout page = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// On the plug screen the second child shows a reading ending in V, and the first child is
		// the switch that is clicked.
		assertTrue(((android.widget.TextView) page.getChildAt(1)).getText().toString().endsWith("V"));
		page.getChildAt(0).performClick();
		waitFor(() -> simulated.find(2).functions.get(1)[0] == 1);
	}
}
