/*
 * Checks Activity_Pir_List opened with the TUTK_PIR class code. It must take the PIR title and
 * list only the PIR sensor out of the shared accessory list, leaving out the light added beside
 * it. It must show the sensor's name and, on a click, start view_device_triggered_sensor with the
 * accessory id. @After clears the static accessory list.
 */
package com.tutk.kalaySmartHome.PIR;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tutk.kalaySmartHome.Gateway.view_device_triggered_sensor;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.AccessoryBase;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Activity_Pir_ListTest {

	@After
	public void forgetTheSensor() {
		AllDeviceList.mAccessoryList.clear();
	}

	@Test
	public void theMotionSensorsAreListedAndOneOpensItsScreen() {
		AccessoryBase motion = (AccessoryBase) AccessoryFactory.newAccessory("GWAY0000000000000001", 3, AccessoryType.PIR_SENSOR, 0);
		// The name is given as UTF-16LE bytes; the list item's first line must decode back to
		// "Porch motion".
		motion.setName("Porch motion".getBytes(StandardCharsets.UTF_16LE));
		AllDeviceList.mAccessoryList.add(motion);
		AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory("GWAY0000000000000001", 1, AccessoryType.LIGHT, 0));

		Activity_Pir_List sensors = Robolectric.buildActivity(Activity_Pir_List.class,
				new Intent().putExtra("dev_classcode", (short) ClassCode.TUTK_PIR.getValue())).setup().get();
		assertEquals(sensors.getString(R.string.title_activity_pir), sensors.getTitle().toString());
		ListView list = (ListView) ((ViewGroup) sensors.findViewById(android.R.id.content)).getChildAt(0);
		// Two accessories are in the list, but only the PIR sensor is counted, so the count is 1.
		assertEquals(1, list.getCount());
		assertEquals("Porch motion", String.valueOf(list.getItemAtPosition(0)).split("\n")[0]);
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(sensors).getNextStartedActivity();
		assertEquals(view_device_triggered_sensor.class.getName(), opened.getComponent().getClassName());
		// Accessory id 3, given when the sensor was created, comes back as accessoryAID.
		assertEquals(3, opened.getIntExtra("accessoryAID", -1));
	}
}
