package com.tutk.kalaySmartHome.SmartPlug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_Setting;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;

/**
 * One plug ("dev_uid", "accessoryAID"): its power switch and its watts, amperes and volts. Its
 * settings screen can delete it, which returns RESULT_OK with "delete".
 */
public class view_device_abocom_outlet extends Activity implements IRegisterGatewaySensorListener {

	private static final int REQUEST_SETTINGS = 1;
	private Accessory mPlug;
	private ToggleButton mPower;
	private TextView mReadings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String uid = getIntent().getStringExtra("dev_uid");
		final int aid = getIntent().getIntExtra("accessoryAID", 0);
		mPlug = AllDeviceList.getAccByUIDAID(uid, aid);
		TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(uid);
		if (mPlug == null || gateway == null) {
			finish();
			return;
		}
		mPlug.setIotcHACtrl(gateway.mIotcHACtrl);
		gateway.delegate_Gateway_Sensor = this;
		setTitle(mPlug.getName());

		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setPadding(32, 32, 32, 32);
		mPower = new ToggleButton(this);
		mPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mPlug.sendChangeSmartPlugOpenStatus(mPower.isChecked() ? 1 : 0);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		});
		page.addView(mPower);
		mReadings = new TextView(this);
		page.addView(mReadings);
		Button settings = new Button(this);
		settings.setText(R.string.txt_settings);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(view_device_abocom_outlet.this, Activity_Gateway_Sensor_Setting.class);
				intent.putExtra("dev_uid", uid);
				intent.putExtra("dev_classcode", (short) 244);
				intent.putExtra("accessoryType", mPlug.getType().getTypeID());
				intent.putExtra("accessoryAID", aid);
				startActivityForResult(intent, REQUEST_SETTINGS);
			}
		});
		page.addView(settings);
		setContentView(page);
		showState();
	}

	private void showState() {
		try {
			mPower.setChecked(mPlug.getSmartPlugOpenStatus() == 1);
			mReadings.setText(getString(R.string.txt_plug_readings, mPlug.getWatt(), mPlug.getAmpere(), mPlug.getVolt()));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("delete", false)) {
			setResult(RESULT_OK, new Intent().putExtra("delete", true));
			finish();
		}
	}

	private void refresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Accessory now = AllDeviceList.getAccByUIDAID(mPlug.getUID(), mPlug.getAID());
				if (now != null) {
					now.setIotcHACtrl(mPlug.getIotcHACtrl());
					mPlug = now;
				}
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
