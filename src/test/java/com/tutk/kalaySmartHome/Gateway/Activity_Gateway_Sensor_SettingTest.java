/*
 * Covers Activity_Gateway_Sensor_Setting with simulated gateways. The first test renames a light
 * accessory. The second changes a gateway's own password through
 * Activity_Lighting_Change_Password. For that test a stub cloud gets an activated account holding
 * the gateway, and the account and a database row with the current password are stored on the
 * phone. The new password is then checked on the simulated gateway, in the database and in the
 * cloud's device list. LoadedGateway.forget runs after each test.
 */
package com.tutk.kalaySmartHome.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tutk.smarthome.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_Change_Password;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.ClassCode;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import stubserver.CloudAccount;
import stubserver.CloudServer;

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
		// Registers a light at AID 1 under the loaded gateway, the accessory the screen below
		// opens on.
		LoadedGateway.accessory("GWAY0000000000000003", 1, AccessoryType.LIGHT, "Desk lamp");

		// The extras name the gateway, its class code, the accessory's type id and AID 1.
		Activity_Gateway_Sensor_Setting setting = Robolectric.buildActivity(Activity_Gateway_Sensor_Setting.class, new Intent()
				.putExtra("dev_uid", "GWAY0000000000000003").putExtra("dev_classcode", (short) 244)
				.putExtra("accessoryType", AccessoryType.LIGHT.getTypeID()).putExtra("accessoryAID", 1)).setup().get();
		((EditText) setting.findViewById(R.id.editTextName)).setText("Reading lamp");
		setting.findViewById(R.id.bar_right_text_btn).performClick();
		// Saving finishes the screen asynchronously, so the test waits for finishing before
		// reading the name from AllDeviceList.
		waitFor(setting::isFinishing);
		assertEquals("Reading lamp", AllDeviceList.getAccByUIDAID("GWAY0000000000000003", 1).getName());
	}

	/** The old password is checked before the gateway is asked; the new one reaches the gateway, the database and the cloud. */
	@Test
	public void aGatewaysPasswordIsChangedOnlyWithItsOldPassword() throws Exception {
		CloudServer cloud = new CloudServer(0);
		try {
			// The token of an activated account, used both to add the gateway with password
			// "888888" and, at the end, to read the cloud's device list.
			String token = CloudAccount.activated(cloud, "kim@example.com", "secret1");
			VSaaS_JSON_API.DevicecAPI_Add(token, "GWAY0000000000000005", "admin", "888888", "Attic", "0", "244", "1");
			Context context = RuntimeEnvironment.getApplication();
			// The app's stored account is the one that holds the gateway on the cloud.
			CloudAccountInfo.putEmail(context, "kim@example.com");
			CloudAccountInfo.putPassword(context, "secret1");
			// A database row with the current password "888888", which the assertion after the
			// change reads again.
			new DatabaseManager(context).addSmartDevBase("GWAY0000000000000005", ClassCode.TUTKGateway, "Smart Gateway", "Attic", "888888", 0, null);
			gateway = LoadedGateway.load("GWAY0000000000000005");
			// Registers AID 0 as the gateway itself; the intent below names no accessory.
			LoadedGateway.accessory("GWAY0000000000000005", 0, AccessoryType.GATEWAY, "Attic");

			Activity_Gateway_Sensor_Setting setting = Robolectric.buildActivity(Activity_Gateway_Sensor_Setting.class, new Intent()
					.putExtra("dev_uid", "GWAY0000000000000005").putExtra("dev_classcode", (short) 244)).setup().get();
			setting.findViewById(R.id.changePasswordSection).performClick();
			// The change screen is started for a result, and its intent is taken to build that
			// screen.
			Intent toChange = shadowOf(setting).getNextStartedActivityForResult().intent;
			Activity_Lighting_Change_Password change = Robolectric.buildActivity(Activity_Lighting_Change_Password.class, toChange).setup().get();
			((EditText) change.findViewById(R.id.editText_old_password)).setText("123456");
			((EditText) change.findViewById(R.id.editText_new_password)).setText("secret9");
			((EditText) change.findViewById(R.id.editText_confirm_password)).setText("secret9");
			change.findViewById(R.id.txt_bar_right).performClick();
			// The old password "123456" is refused with the error toast, and the screen stays
			// open.
			assertEquals(change.getString(R.string.add_device_pwd_Error), ShadowToast.getTextOfLatestToast());

			((EditText) change.findViewById(R.id.editText_old_password)).setText("888888");
			change.findViewById(R.id.txt_bar_right).performClick();
			// The change with the right old password completes asynchronously, so the test waits
			// for finishing before reading the result code.
			waitFor(change::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
			assertEquals("secret9", SimulatedNetwork.device("GWAY0000000000000005").password);
			assertEquals("secret9", new DatabaseManager(context).getDevicePasswordByDeviceUID("GWAY0000000000000005"));
			assertTrue(VSaaS_JSON_API.DevicecAPI_GetList(token).contains("\"password\":\"secret9\""));
		} finally {
			// Restores the simulated gateway's password and stops the cloud, even when an
			// assertion fails, so later tests with this UID find "888888".
			SimulatedNetwork.device("GWAY0000000000000005").password = "888888";
			cloud.stop();
		}
	}
}
