/*
 * Checks that a gateway held in the device list with a password it does not accept is listed with
 * the password-error status.
 */
package com.tutk.kalaySmartHome.Gateway;

import static com.tutk.smarthome.MainLooper.waitFor;

import android.widget.ListView;
import android.widget.TextView;

import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.LoadedGateway;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.SmartDevFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Activity_Gateway_ListTest {

	private TUTK_Gateway gateway;

	@After
	public void forgetTheGateway() throws Exception {
		LoadedGateway.forget(gateway);
	}

	@Test
	public void aGatewayKeptWithAWrongPasswordIsShownWithThePasswordError() throws Exception {
		// Built directly by SmartDevFactory with "123456" rather than by LoadedGateway.load, then
		// added to AllDeviceList.mDeviceList by hand, so the list screen shows it.
		gateway = (TUTK_Gateway) SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), "GWAY0000000000000003",
				ClassCode.TUTKGateway, "123456", "Smart Gateway", "Study", 0, null);
		AllDeviceList.mDeviceList.add(gateway);
		Activity_Gateway_List gateways = Robolectric.buildActivity(Activity_Gateway_List.class).setup().get();
		ListView list = (ListView) gateways.findViewById(R.id.lstGatewayList);
		// The status arrives asynchronously, so the wait rebuilds row 0 on each poll; getView with
		// a null view gives a row made from the current data.
		waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.status)).getText().toString()
				.equals(gateways.getString(R.string.connPwdError)));
	}
}
