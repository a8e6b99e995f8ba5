/*
 * Tests the gateway's accessory list against a simulated gateway that holds a door sensor at AID 1
 * and, while the simulation still has one, a plug at AID 2. The set-up changes two of the door
 * sensor's functions and loads the gateway. It registers each accessory both in LoadedGateway and
 * as a database row, then opens the list and waits for its first rows. One test opens the door
 * sensor and follows its battery warning, trigger and event log. The other deletes the plug.
 */
package com.tutk.kalaySmartHome.Gateway;

import static com.tutk.smarthome.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.smarthome.DatabaseManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Activity_Gateway_Sensor_ListTest {

	private static final String UID = "GWAY0000000000000004";
	private TUTK_Gateway gateway;
	private SimulatedGateway simulated;
	private Activity_Gateway_Sensor_List sensors;
	private ListView list;

	/** A gateway with a door sensor and a plug, as stored and loaded by the home screen. */
	@Before
	public void theGatewayWithADoorSensorAndAPlug() throws Exception {
		simulated = (SimulatedGateway) SimulatedNetwork.device(UID);
		// Both changes are made before load, so the loaded gateway finds them already in place.
		simulated.find(1).functions.put(5, new short[] { 0 });
		simulated.find(1).functions.remove(15);
		gateway = LoadedGateway.load(UID);
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		// The name is registered in memory, while the database row gets an empty name; the delete
		// test checks both places.
		LoadedGateway.accessory(UID, 1, AccessoryType.DOOR_SENSOR, "Back door");
		db.addAccessory(UID, 1, AccessoryType.DOOR_SENSOR, "");
		// The plug is added only while the simulation still has AID 2, because the delete test
		// removes it from the simulated gateway.
		if (simulated.find(2) != null) {
			LoadedGateway.accessory(UID, 2, AccessoryType.PLUG, "Fan plug");
			db.addAccessory(UID, 2, AccessoryType.PLUG, "");
		}
		sensors = Robolectric.buildActivity(Activity_Gateway_Sensor_List.class, new Intent().putExtra("dev_uid", UID)).setup().get();
		list = (ListView) sensors.findViewById(R.id.floatingSwipeListView).findViewById(R.id.lstGatewayList);
		// The list fills asynchronously, so the tests start only once the adapter has rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	@After
	public void forgetTheGateway() throws Exception {
		LoadedGateway.forget(gateway);
	}

	/**
	 * A new row view for the adapter's current data, since no recycled view is passed.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void aDoorSensorOpenedFromTheListShowsItsTriggerAndItsLogOnceTheGatewayReportsThem() throws Exception {
		// the list shows the reported accessories once their statuses are in
		waitFor(() -> "Back door".equals(((TextView) row(0).findViewById(R.id.title)).getText().toString()));
		// Row 0 becomes tappable only once its click listener has been set.
		waitFor(() -> row(0).findViewById(R.id.itemInfoBody).hasOnClickListeners());
		// the list's status queries, which take the gateway's replies, are done before a user taps
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		row(0).findViewById(R.id.itemInfoBody).performClick();
		// A tap on the door sensor's row must start view_device_triggered_sensor.
		Intent opened = shadowOf(sensors).getNextStartedActivity();
		assertEquals(view_device_triggered_sensor.class.getName(), opened.getComponent().getClassName());
		// The value 15 is put in function 11 before the sensor screen is built, so the screen's
		// first query reads it.
		simulated.find(1).functions.put(11, new short[] { 15 });
		view_device_triggered_sensor door = Robolectric.buildActivity(view_device_triggered_sensor.class, opened).setup().get();
		View triggered = door.findViewById(R.id.lin_triggered);
		// at 15% the warning shows while the sensor is not triggered
		waitFor(() -> triggered.getVisibility() == View.INVISIBLE && door.findViewById(R.id.layoutLowBattery).isShown());
		// With 100 back in function 11, the trigger must show the triggered view with its text.
		simulated.find(1).functions.put(11, new short[] { 100 });
		simulated.trigger(1);
		waitFor(() -> triggered.isShown());
		assertEquals(door.getString(R.string.txt_triggered), ((TextView) ((ViewGroup) triggered).getChildAt(0)).getText().toString());
		// The second trigger gives the log its second entry.
		simulated.trigger(1);
		ListView log = (ListView) door.findViewById(R.id.listView);
		waitFor(() -> log.getAdapter().getCount() == 2);
		// Each log entry's time must be a four-digit year followed by month, day, hours, minutes
		// and seconds, two digits each.
		for (int i = 0; i < 2; i++)
			assertTrue(((TextView) log.getAdapter().getView(i, null, log).findViewById(R.id.tvName)).getText().toString()
					.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void anAccessoryIsDeletedFromTheGatewayAndTheDatabase() throws Exception {
		// This test needs both rows, the door sensor and the plug.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The right bar button brings up the row checkboxes, and row 1's box is ticked before
		// delete is pressed.
		sensors.findViewById(R.id.bar_right_text_btn).performClick();
		((CheckBox) row(1).findViewById(R.id.cbx)).setChecked(true);
		sensors.findViewById(R.id.deleteGatewaySensor).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion is asynchronous, so the test waits until the simulation has no AID 2, then
		// checks the database and AllDeviceList.
		waitFor(() -> simulated.find(2) == null);
		assertFalse(new DatabaseManager(sensors).haveAccessory(UID, 2, AccessoryType.PLUG));
		assertNull(com.tutk.smarthome.dev.AllDeviceList.getAccByUIDAID(UID, 2));
	}
}
