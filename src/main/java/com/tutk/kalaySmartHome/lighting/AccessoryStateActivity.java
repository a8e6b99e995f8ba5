package com.tutk.kalaySmartHome.lighting;

import android.app.Activity;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;

/**
 * Base of the screens that show gateway accessories (lights, plugs, sensors): while shown they
 * take their gateways' reports, whose values are merged into AllDeviceList before showState runs
 * on the UI thread.
 */
public abstract class AccessoryStateActivity extends Activity implements IRegisterGatewaySensorListener {

	/** Shows the accessories' current values, read from AllDeviceList. */
	protected abstract void showState();

	/** Takes the reports of this accessory's gateway and gives the accessory its control. */
	protected TUTK_Gateway listenTo(Accessory accessory) {
		TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(accessory.getUID());
		if (gateway != null) {
			gateway.delegate_Gateway_Sensor = this;
			accessory.setIotcHACtrl(gateway.mIotcHACtrl);
		}
		return gateway;
	}

	private void refresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showState();
			}
		});
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] dataInfo, boolean isLast) {
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, amount, dataInfo);
		refresh();
	}

	@Override
	public void receive_30_Device_Report(ArrayList<AccessoryDataInfo> report) {
		refresh();
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessories, boolean isLast) {
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessories) {
	}

	@Override
	public void receive_29_DevVer(String uid) {
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> push) {
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> push) {
	}
}
