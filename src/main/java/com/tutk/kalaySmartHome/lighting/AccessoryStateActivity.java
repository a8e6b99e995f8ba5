package com.tutk.kalaySmartHome.lighting;

import android.app.Activity;
import android.content.Intent;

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

	private static final int REQUEST_ACCESSORY = 1;

	private final ArrayList<Accessory> mListened = new ArrayList<Accessory>();

	/** Shows the accessories' current values, read from AllDeviceList. */
	protected abstract void showState();

	/** Takes the reports of this accessory's gateway and gives the accessory its control. */
	protected TUTK_Gateway listenTo(Accessory accessory) {
		if (!mListened.contains(accessory)) {
			mListened.add(accessory);
		}
		TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(accessory.getUID());
		if (gateway != null) {
			gateway.delegate_Gateway_Sensor = this;
			accessory.setIotcHACtrl(gateway.mIotcHACtrl);
		}
		return gateway;
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Accessory accessory : mListened) {
			TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(accessory.getUID());
			if (gateway != null) {
				gateway.delegate_Gateway_Sensor = this;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Accessory accessory : mListened) {
			TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(accessory.getUID());
			if (gateway != null && gateway.delegate_Gateway_Sensor == this) {
				gateway.delegate_Gateway_Sensor = null;
			}
		}
	}

	/** Opens one of an accessory's screens, with the extras those screens read. */
	protected void openAccessoryScreen(Class<? extends Activity> screen, Accessory accessory) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("dev_uid", accessory.getUID());
		intent.putExtra("dev_classcode", (short) 244);
		intent.putExtra("accessoryType", accessory.getType().getTypeID());
		intent.putExtra("accessoryAID", accessory.getAID());
		startActivityForResult(intent, REQUEST_ACCESSORY);
	}

	/** An accessory deleted there is reported to this screen's caller: RESULT_OK with "delete". */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ACCESSORY && resultCode == RESULT_OK && data != null && data.getBooleanExtra("delete", false)) {
			setResult(RESULT_OK, new Intent().putExtra("delete", true));
			onAccessoryDeleted();
		}
	}

	/** A list stays open; a screen of the deleted accessory closes. */
	protected void onAccessoryDeleted() {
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
