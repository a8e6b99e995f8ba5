package com.tutk.kalaySmartHome.Gateway;

import static org.junit.Assert.assertEquals;
import static com.tutk.smarthome.dev.LoadedGateway.waitFor;

import android.content.Intent;
import android.widget.EditText;

import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.LoadedGateway;
import com.tutk.smarthome.dev.TUTK_Gateway;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_Gateway_Sensor_SettingTest {

	private TUTK_Gateway gateway;

	@After
	public void forgetTheGateway() throws Exception {
		LoadedGateway.forget(gateway);
	}

	/** An accessory shows no password field, so its empty password is no reason to refuse a new name. */
	@Test
	public void anAccessoryIsRenamedOnItsGateway() throws Exception {
		gateway = LoadedGateway.load("GWAY0000000000000003");
		LoadedGateway.accessory("GWAY0000000000000003", 1, AccessoryType.LIGHT, "Desk lamp");

		Activity_Gateway_Sensor_Setting setting = Robolectric.buildActivity(Activity_Gateway_Sensor_Setting.class, new Intent()
				.putExtra("dev_uid", "GWAY0000000000000003").putExtra("dev_classcode", (short) 244)
				.putExtra("accessoryType", AccessoryType.LIGHT.getTypeID()).putExtra("accessoryAID", 1)).setup().get();
		((EditText) setting.findViewById(R.id.editTextName)).setText("Reading lamp");
		setting.findViewById(R.id.bar_right_text_btn).performClick();
		waitFor(setting::isFinishing);
		assertEquals("Reading lamp", AllDeviceList.getAccByUIDAID("GWAY0000000000000003", 1).getName());
	}
}
