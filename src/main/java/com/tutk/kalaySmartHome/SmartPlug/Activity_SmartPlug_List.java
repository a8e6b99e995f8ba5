package com.tutk.kalaySmartHome.SmartPlug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugs of all gateways, each with its power switch and watts; a tap opens the plug. Returns
 * "delete" when one was deleted there.
 */
public class Activity_SmartPlug_List extends Activity implements IRegisterGatewaySensorListener {

	private static final int REQUEST_PLUG = 1;
	private final List<Accessory> mPlugs = new ArrayList<Accessory>();
	private ArrayAdapter<Accessory> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.txt_smart_plug);
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<Accessory>(this, 0, mPlugs) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = (LinearLayout) convertView;
				if (row == null) {
					row = new LinearLayout(getContext());
					row.setPadding(24, 24, 24, 24);
					row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					row.addView(new TextView(getContext()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
					ToggleButton power = new ToggleButton(getContext());
					power.setFocusable(false);
					row.addView(power);
				}
				final Accessory plug = getItem(position);
				final ToggleButton power = (ToggleButton) row.getChildAt(1);
				try {
					((TextView) row.getChildAt(0)).setText(plug.getName() + "\n" + plug.getWatt() + " W");
					power.setChecked(plug.getSmartPlugOpenStatus() == 1);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				power.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							plug.sendChangeSmartPlugOpenStatus(power.isChecked() ? 1 : 0);
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
				});
				return row;
			}
		};
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Accessory plug = mPlugs.get(position);
				Intent intent = new Intent(Activity_SmartPlug_List.this, view_device_abocom_outlet.class);
				intent.putExtra("dev_uid", plug.getUID());
				intent.putExtra("dev_classcode", (short) 244);
				intent.putExtra("accessoryType", plug.getType().getTypeID());
				intent.putExtra("accessoryAID", plug.getAID());
				startActivityForResult(intent, REQUEST_PLUG);
			}
		});
		setContentView(list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		syncPlugs();
	}

	private void syncPlugs() {
		mPlugs.clear();
		mPlugs.addAll(AllDeviceList.getAcclist(AccessoryType.PLUG));
		for (Accessory plug : mPlugs) {
			TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(plug.getUID());
			if (gateway != null) {
				gateway.delegate_Gateway_Sensor = this;
				plug.setIotcHACtrl(gateway.mIotcHACtrl);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("delete", false)) {
			setResult(RESULT_OK, new Intent().putExtra("delete", true));
		}
	}

	private void refresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				syncPlugs();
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
