package com.tutk.kalaySmartHome.group;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.AccessoryBase;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.SmartDevFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Activity_GroupDetailTest {

	private SmartDevBase gateway;

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@After
	public void forgetTheGateway() throws Exception {
		((TUTK_Gateway) gateway).delegate_Gateway_Sensor = null;
		gateway.disconnect();
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		AllDeviceList.mDeviceList.clear();
		AllDeviceList.mAccessoryList.clear();
	}

	@Test
	public void aLightIsSwitchedFromItsGroupsDashboard() throws Exception {
		gateway = SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), "GWAY0000000000000003",
				ClassCode.TUTKGateway, "888888", "Smart Gateway", "Study", 0, null);
		AllDeviceList.mDeviceList.add(gateway);
		AccessoryBase lamp = (AccessoryBase) AccessoryFactory.newAccessory("GWAY0000000000000003", 1, AccessoryType.LIGHT, 0);
		lamp.setName("Desk lamp".getBytes(StandardCharsets.UTF_16LE));
		AllDeviceList.mAccessoryList.add(lamp);
		waitFor(() -> gateway.mConnStatus == DevConnStatus.DevConnected);
		((TUTK_Gateway) gateway).cmd29QueryDeviceVersionFunction();
		waitFor(() -> ((TUTK_Gateway) gateway).mIotcHACtrl.devVer != null);
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000003");
		simulated.find(1).functions.put(1, new short[] { 0 });

		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.addAccessory("GWAY0000000000000003", 1, AccessoryType.LIGHT, null);
		db.addGroup("Study", null, Arrays.asList((int) db.getAccessoryByUIDAID("GWAY0000000000000003", 1).getDatabasePrimaryKey()));
		int group = db.getAllGroups().get(0).getGroupID();

		Activity_GroupDetail dashboard = Robolectric.buildActivity(Activity_GroupDetail.class,
				new Intent().putExtra(Activity_GroupDetail.BUNDLE_KEY_GROUPID, group)).setup().get();
		ListView rows = (ListView) dashboard.findViewById(R.id.accessoryListView);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		View lampRow = rows.getAdapter().getView(0, null, rows);
		lampRow.findViewById(R.id.power_button_list).performClick();
		waitFor(() -> simulated.find(1).functions.get(1)[0] == 1);
	}
}
