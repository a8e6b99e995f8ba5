/*
 * Opens view_device_all_sensor for a water-leak sensor at AID 1 of a simulated gateway and follows
 * its battery text. The text is at first shown in gray and not empty. After the simulation puts 20
 * in function 11 and triggers the sensor, the text must turn black. The finally block puts 100
 * back and forgets the gateway, whether or not an assertion fails.
 */
package com.tutk.kalaySmartHome.Gateway;

import static com.tutk.smarthome.MainLooper.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.LoadedGateway;
import com.tutk.smarthome.dev.TUTK_Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class view_device_all_sensorTest {

	private static final String UID = "GWAY0000000000000005";

	@Test
	public void aLeakSensorsBatteryShowsLowOnceItReports20OrLess() throws Exception {
		TUTK_Gateway gateway = LoadedGateway.load(UID);
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device(UID);
		try {
			LoadedGateway.accessory(UID, 1, AccessoryType.WATERLEAK_SENSOR, "Sink leak");
			view_device_all_sensor leak = Robolectric.buildActivity(view_device_all_sensor.class, new Intent().putExtra("dev_uid", UID)
					.putExtra("dev_classcode", (short) 244).putExtra("accessoryType", 13).putExtra("accessoryAID", 1)).setup().get();
			TextView battery = (TextView) leak.findViewById(R.id.txt_battery);
			// The colours are resolved to ints, since getCurrentTextColor returns an int for
			// comparison.
			int normal = leak.getResources().getColor(R.color.txt_gray), low = leak.getResources().getColor(R.color.black);
			waitFor(() -> battery.getCurrentTextColor() == normal);
			assertTrue(battery.isShown() && battery.getText().length() > 0);
			// The value 20 is the boundary named in the test: reported with a trigger, it must
			// make the text black.
			simulated.find(1).functions.put(11, new short[] { 20 });
			simulated.trigger(1);
			waitFor(() -> battery.getCurrentTextColor() == low);
		} finally {
			// Restores 100, the value put in function 11 here and in the sensor list test, so
			// later tests with this UID start from it.
			simulated.find(1).functions.put(11, new short[] { 100 });
			LoadedGateway.forget(gateway);
		}
	}
}
