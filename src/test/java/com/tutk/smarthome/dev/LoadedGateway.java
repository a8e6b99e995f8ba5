package com.tutk.smarthome.dev;

import static com.tutk.smarthome.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.smarthome.MioCommandDefine;
import com.tutk.smarthome.cmdtype.CommandSettings;
import com.tutk.smarthome.dev.Accessory.AccessoryBase;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.device.SmartDevFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/**
 * For the accessory screens' tests: a simulated gateway as the home screen leaves it (connected,
 * in AllDeviceList, its protocol version read, the product's command definition in force), and let
 * go again after the test.
 */
public final class LoadedGateway {

	public static TUTK_Gateway load(String uid) throws Exception {
		CommandSettings.setCustomCommand(new MioCommandDefine());
		final TUTK_Gateway gateway = (TUTK_Gateway) SmartDevFactory.onStart_NewSmartDev(RuntimeEnvironment.getApplication(), uid,
				ClassCode.TUTKGateway, "888888", "Smart Gateway", "Home", 0, null);
		AllDeviceList.mDeviceList.add(gateway);
		waitFor(() -> gateway.mConnStatus == DevConnStatus.DevConnected);
		gateway.cmd29QueryDeviceVersionFunction();
		waitFor(() -> gateway.mIotcHACtrl.devVer != null);
		return gateway;
	}

	/** One of its accessories, as the home screen lists it. */
	public static AccessoryBase accessory(String uid, int aid, AccessoryType type, String name) {
		AccessoryBase accessory = (AccessoryBase) AccessoryFactory.newAccessory(uid, aid, type, 0);
		accessory.setName(name.getBytes(StandardCharsets.UTF_16LE));
		AllDeviceList.mAccessoryList.add(accessory);
		return accessory;
	}

	/** Closes the one loading dialog the screens share, which would outlive this test's window. */
	public static void closeLoadingDialog() {
		IOTCProgressDialog shown = ReflectionHelpers.getStaticField(IOTCProgressDialog.class, "instance");
		if (shown != null) shown.dismiss();
	}

	/** Disconnects it so that its late replies reach no later test's screen. */
	public static void forget(TUTK_Gateway gateway) throws Exception {
		closeLoadingDialog();
		gateway.delegate_Gateway_Sensor = null;
		gateway.delegate_Gateway_Wifi = null;
		gateway.disconnect();
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		AllDeviceList.mDeviceList.clear();
		AllDeviceList.mAccessoryList.clear();
	}
}
