/*
 * Checks that a light can be switched on from the lighting list and from its own screen, and that
 * its brightness can be set there. Before each test a gateway with light 1 named "Hall light" is
 * loaded, and afterwards the gateway is forgotten. Each test sets function 1 of the simulated
 * light to 0, acts on the UI, then polls the simulated device for the new value. The adjusting
 * screen has no ids, so the second test finds its controls by child position. Those positions must
 * change if the layout order changes.
 */
package com.tutk.kalaySmartHome.lighting;

import static org.junit.Assert.assertTrue;
import static com.tutk.smarthome.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ListView;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.smarthome.R;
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
public class Activity_Lighting_ListTest {

	private TUTK_Gateway gateway;

	/** The gateway and its light as the home screen loads them. */
	@Before
	public void theGatewayAndItsLight() throws Exception {
		gateway = LoadedGateway.load("GWAY0000000000000001");
		LoadedGateway.accessory("GWAY0000000000000001", 1, AccessoryType.LIGHT, "Hall light");
	}

	@After
	public void forgetThem() throws Exception {
		LoadedGateway.forget(gateway);
	}

	@Test
	public void aLightIsSwitchedOnFromTheList() throws Exception {
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001");
		// Function 1 starts at 0, so the wait below passes only after the click has changed it on
		// the device.
		simulated.find(1).functions.put(1, new short[] { 0 });
		Activity_Lighting_List lights = Robolectric.buildActivity(Activity_Lighting_List.class).setup().get();
		// The list is the first child of the content view, since it is not looked up by id.
		ListView list = (ListView) ((android.view.ViewGroup) lights.findViewById(android.R.id.content)).getChildAt(0);
		// The adapter's row is a _Light_Item, and its title must show the name given in @Before.
		_Light_Item row = (_Light_Item) list.getAdapter().getView(0, null, list);
		assertTrue(((android.widget.TextView) row.findViewById(R.id.title)).getText().toString().equals("Hall light"));
		row.findViewById(R.id.power_button_list).performClick();
		waitFor(() -> simulated.find(1).functions.get(1)[0] == 1);
	}

	@Test
	public void aLightsScreenSwitchesItAndSetsItsBrightness() throws Exception {
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001");
		simulated.find(1).functions.put(1, new short[] { 0 });
		Activity_Lighting_Adjusting light = Robolectric.buildActivity(Activity_Lighting_Adjusting.class, new Intent()
				.putExtra("dev_uid", "GWAY0000000000000001").putExtra("accessoryAID", 1)).setup().get();
		LinearLayout page = (LinearLayout) ((android.view.ViewGroup) light.findViewById(android.R.id.content)).getChildAt(0);
		// The first child of the page acts as the power control, and its effect is checked through
		// function 1.
		page.getChildAt(0).performClick();
		waitFor(() -> simulated.find(1).functions.get(1)[0] == 1);

		// The fourth child of the page is the brightness bar.
		SeekBar brightness = (SeekBar) page.getChildAt(3);
		brightness.setProgress(40);
		// Calling setProgress from code does not call onStopTrackingTouch, so the test calls the
		// listener itself, as lifting a finger would.
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		// Function 3 may be missing until the command arrives, so it is checked for null before
		// its first value is read.
		waitFor(() -> simulated.find(1).functions.get(3) != null && simulated.find(1).functions.get(3)[0] == 40);
		// the wheel leaves room for the rest, down to the Settings button
		assertTrue(page.getChildAt(4).getBottom() <= page.getHeight() && page.getChildAt(4).getHeight() > 0);
	}
}
