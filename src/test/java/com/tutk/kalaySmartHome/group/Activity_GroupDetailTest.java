/*
 * Checks that the power button on a group dashboard row switches a light on a simulated gateway.
 * The test loads a gateway and its light through LoadedGateway and sets the light's function 1 to
 * 0 on the simulated device. It records the same accessory in the database as the only member of a
 * group, then opens Activity_GroupDetail on that group. It clicks the row's power button and waits
 * until the simulated device reports function 1 as 1. After each test the loaded gateway is
 * forgotten.
 */
package com.tutk.kalaySmartHome.group;

import static com.tutk.smarthome.MainLooper.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.LoadedGateway;
import com.tutk.smarthome.dev.TUTK_Gateway;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Activity_GroupDetailTest {

	private TUTK_Gateway gateway;

	@After
	public void forgetTheGateway() throws Exception {
		LoadedGateway.forget(gateway);
	}

	@Test
	public void aLightIsSwitchedFromItsGroupsDashboard() throws Exception {
		gateway = LoadedGateway.load("GWAY0000000000000003");
		LoadedGateway.accessory("GWAY0000000000000003", 1, AccessoryType.LIGHT, "Desk lamp");
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000003");
		// The light starts at 0, so the final wait can only pass once the click has changed it on
		// the device.
		simulated.find(1).functions.put(1, new short[] { 0 });

		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.addAccessory("GWAY0000000000000003", 1, AccessoryType.LIGHT, null);
		// Group members are stored as database primary keys, not accessory numbers, so the key is
		// looked up from the row just added.
		db.addGroup("Study", null, Arrays.asList((int) db.getAccessoryByUIDAID("GWAY0000000000000003", 1).getDatabasePrimaryKey()));
		// This test makes only one group, so the first group in the list is that group.
		int group = db.getAllGroups().get(0).getGroupID();

		Activity_GroupDetail dashboard = Robolectric.buildActivity(Activity_GroupDetail.class,
				new Intent().putExtra(Activity_GroupDetail.BUNDLE_KEY_GROUPID, group)).setup().get();
		ListView rows = (ListView) dashboard.findViewById(R.id.accessoryListView);
		// The rows are filled after setup, so the test waits for the single row before it asks the
		// adapter for a view.
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// The row view comes straight from the adapter, so the test does not depend on the
		// ListView having laid out its children.
		View lampRow = rows.getAdapter().getView(0, null, rows);
		lampRow.findViewById(R.id.power_button_list).performClick();
		waitFor(() -> simulated.find(1).functions.get(1)[0] == 1);
	}
}
