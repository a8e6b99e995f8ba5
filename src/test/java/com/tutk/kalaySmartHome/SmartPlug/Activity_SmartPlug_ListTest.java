package com.tutk.kalaySmartHome.SmartPlug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Activity_SmartPlug_ListTest {

	private SmartDevBase gateway;
	private SimulatedGateway simulated;

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** The gateway with its plug switched off, as the home screen loads them. */
	@Before
	public void theGatewayAndItsPlug() throws Exception {
		gateway = SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), "GWAY0000000000000001",
				ClassCode.TUTKGateway, "888888", "Smart Gateway", "Home", 0, null);
		AllDeviceList.mDeviceList.add(gateway);
		AccessoryBase plug = (AccessoryBase) AccessoryFactory.newAccessory("GWAY0000000000000001", 2, AccessoryType.PLUG, 0);
		plug.setName("Desk plug".getBytes(StandardCharsets.UTF_16LE));
		AllDeviceList.mAccessoryList.add(plug);
		waitFor(() -> gateway.mConnStatus == DevConnStatus.DevConnected);
		((TUTK_Gateway) gateway).cmd29QueryDeviceVersionFunction();
		waitFor(() -> ((TUTK_Gateway) gateway).mIotcHACtrl.devVer != null);
		simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001");
		simulated.find(2).functions.put(1, new short[] { 0 });
	}

	@After
	public void forgetThem() throws Exception {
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
	public void aPlugIsSwitchedOnFromTheList() throws Exception {
		Activity_SmartPlug_List plugs = Robolectric.buildActivity(Activity_SmartPlug_List.class).setup().get();
		ListView list = (ListView) ((ViewGroup) plugs.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout row = (LinearLayout) list.getAdapter().getView(0, null, list);
		ToggleButton power = (ToggleButton) row.getChildAt(1);
		power.performClick();
		waitFor(() -> simulated.find(2).functions.get(1)[0] == 1);
	}

	@Test
	public void thePlugScreenSwitchesItAndShowsItsReadings() throws Exception {
		view_device_abocom_outlet screen = Robolectric.buildActivity(view_device_abocom_outlet.class, new Intent()
				.putExtra("dev_uid", "GWAY0000000000000001").putExtra("accessoryAID", 2)).setup().get();
		LinearLayout page = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((android.widget.TextView) page.getChildAt(1)).getText().toString().endsWith("V"));
		page.getChildAt(0).performClick();
		waitFor(() -> simulated.find(2).functions.get(1)[0] == 1);
	}
}
