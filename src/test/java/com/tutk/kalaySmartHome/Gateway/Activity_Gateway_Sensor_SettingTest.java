package com.tutk.kalaySmartHome.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Activity_Gateway_Sensor_SettingTest {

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
		AllDeviceList.mAccessoryList.clear();
	}

	/** An accessory shows no password field, so its empty password is no reason to refuse a new name. */
	@Test
	public void anAccessoryIsRenamedOnItsGateway() throws Exception {
		gateway = SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), "GWAY0000000000000003",
				ClassCode.TUTKGateway, "888888", "Smart Gateway", "Study", 0, null);
		AllDeviceList.mDeviceList.add(gateway);
		AccessoryBase lamp = (AccessoryBase) AccessoryFactory.newAccessory("GWAY0000000000000003", 1, AccessoryType.LIGHT, 0);
		lamp.setName("Desk lamp".getBytes(StandardCharsets.UTF_16LE));
		AllDeviceList.mAccessoryList.add(lamp);
		waitFor(() -> gateway.mConnStatus == DevConnStatus.DevConnected);
		((TUTK_Gateway) gateway).cmd29QueryDeviceVersionFunction();
		waitFor(() -> ((TUTK_Gateway) gateway).mIotcHACtrl.devVer != null);

		Activity_Gateway_Sensor_Setting setting = Robolectric.buildActivity(Activity_Gateway_Sensor_Setting.class, new Intent()
				.putExtra("dev_uid", "GWAY0000000000000003").putExtra("dev_classcode", (short) 244)
				.putExtra("accessoryType", AccessoryType.LIGHT.getTypeID()).putExtra("accessoryAID", 1)).setup().get();
		((EditText) setting.findViewById(R.id.editTextName)).setText("Reading lamp");
		setting.findViewById(R.id.bar_right_text_btn).performClick();
		waitFor(setting::isFinishing);
		assertEquals("Reading lamp", AllDeviceList.getAccByUIDAID("GWAY0000000000000003", 1).getName());
	}
}
