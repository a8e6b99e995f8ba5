package com.tutk.kalaySmartHome.lighting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ListView;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Activity_Lighting_ListTest {

	private SmartDevBase gateway;

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** The gateway and its light as the home screen loads them. */
	@Before
	public void theGatewayAndItsLight() throws Exception {
		gateway = SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), "GWAY0000000000000001",
				ClassCode.TUTKGateway, "888888", "Smart Gateway", "Home", 0, null);
		AllDeviceList.mDeviceList.add(gateway);
		AccessoryBase light = (AccessoryBase) AccessoryFactory.newAccessory("GWAY0000000000000001", 1, AccessoryType.LIGHT, 0);
		light.setName("Hall light".getBytes(StandardCharsets.UTF_16LE));
		AllDeviceList.mAccessoryList.add(light);
		waitFor(() -> gateway.mConnStatus == DevConnStatus.DevConnected);
		((TUTK_Gateway) gateway).cmd29QueryDeviceVersionFunction();
		waitFor(() -> ((TUTK_Gateway) gateway).mIotcHACtrl.devVer != null);
	}

	@After
	public void forgetThem() {
		// The gateway's late replies must not reach this test's screen after the test.
		((TUTK_Gateway) gateway).delegate_Gateway_Sensor = null;
		((TUTK_Gateway) gateway).delegate_Gateway_Wifi = null;
		gateway.disconnect();
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		AllDeviceList.mDeviceList.clear();
		AllDeviceList.mAccessoryList.clear();
	}

	@Test
	public void aLightIsSwitchedOnFromTheList() throws Exception {
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001");
		simulated.find(1).functions.put(1, new short[] { 0 });
		Activity_Lighting_List lights = Robolectric.buildActivity(Activity_Lighting_List.class).setup().get();
		ListView list = (ListView) ((android.view.ViewGroup) lights.findViewById(android.R.id.content)).getChildAt(0);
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
		page.getChildAt(0).performClick();
		waitFor(() -> simulated.find(1).functions.get(1)[0] == 1);

		SeekBar brightness = (SeekBar) page.getChildAt(3);
		brightness.setProgress(40);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		waitFor(() -> simulated.find(1).functions.get(3) != null && simulated.find(1).functions.get(3)[0] == 40);
	}
}
