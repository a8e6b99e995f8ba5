package com.tutk.kalaySmartHome.lighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Activity_Device_WifiListTest {

	private SmartDevBase gateway;

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@After
	public void forgetTheGateway() {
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
	}

	@Test
	public void theGatewayJoinsANetworkPickedFromItsList() throws Exception {
		gateway = SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), "GWAY0000000000000001",
				ClassCode.TUTKGateway, "888888", "Smart Gateway", "Home", 0, null);
		AllDeviceList.mDeviceList.add(gateway);
		waitFor(() -> gateway.mConnStatus == DevConnStatus.DevConnected);
		((TUTK_Gateway) gateway).cmd29QueryDeviceVersionFunction();
		waitFor(() -> ((TUTK_Gateway) gateway).mIotcHACtrl.devVer != null);

		Activity_Device_WifiList wifi = Robolectric.buildActivity(Activity_Device_WifiList.class,
				new Intent().putExtra("dev_uid", "GWAY0000000000000001").putExtra("dev_classcode", (short) 244)).setup().get();
		ListView networks = (ListView) ((android.view.ViewGroup) wifi.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> networks.getCount() == 2);
		assertEquals("HomeNet", networks.getItemAtPosition(0));

		shadowOf(networks).performItemClick(1);
		AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(password).getView()).setText("guestpass");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SimulatedGateway simulated = (SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001");
		waitFor(() -> "Guest".equals(simulated.wifiSsid()) && wifi.isFinishing());
	}
}
