package com.tutk.kalaySmartHome.Gateway;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.smarthome.R;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Activity_Add_Sensor_PairingTest {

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
	public void aWaitingSensorIsPairedToTheGateway() throws Exception {
		gateway = SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), "GWAY0000000000000003",
				ClassCode.TUTKGateway, "888888", "Smart Gateway", "Study", 0, null);
		AllDeviceList.mDeviceList.add(gateway);
		waitFor(() -> gateway.mConnStatus == DevConnStatus.DevConnected);
		((TUTK_Gateway) gateway).cmd29QueryDeviceVersionFunction();
		waitFor(() -> ((TUTK_Gateway) gateway).mIotcHACtrl.devVer != null);
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000003");
		int before = simulated.aids().size();

		Activity_Add_Sensor_Pairing pairing = Robolectric.buildActivity(Activity_Add_Sensor_Pairing.class, new Intent()
				.putExtra("dev_uid", "GWAY0000000000000003").putExtra("dev_classcode", (short) 244)).setup().get();
		pairing.findViewById(R.id.view_device_abocom_outlet_0_imageView).performClick();
		waitFor(() -> simulated.aids().size() == before + 1);
		waitFor(() -> pairing.getString(R.string.add_sensor_pairing_add_success).equals(ShadowToast.getTextOfLatestToast()));
	}
}
