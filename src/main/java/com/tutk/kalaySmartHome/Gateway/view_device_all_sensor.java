/*
 * Shows one sensor accessory attached to a gateway. onCreate reads the gateway UID, class code,
 * accessory type and AID from the launching intent. It looks up the gateway and the accessory in
 * the shared AllDeviceList, registers itself as the gateway's sensor delegate, and asks the
 * accessory to query its state. Gateway callbacks merge new accessory data into the shared list
 * and refresh the battery indicator, or show a dialog for push reports. The settings button opens
 * Activity_Gateway_Sensor_Setting with the same extras, and a result carrying "delete" closes this
 * screen as well.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.GiSherlockActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.SmartDevFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;

public class view_device_all_sensor extends GiSherlockActivity implements
		IRegisterSmartDevListener, View.OnClickListener, Serializable,
		IRegisterGatewaySensorListener {
	/**
	 * Log tag used by the Glog calls in this class.
	 */
	String TAG = "view_device_abocom_outlet";
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 1;
	/**
	 * Battery threshold for the low-battery look: a power of 20 or less gets the low icon and
	 * black text, while 21 gets the normal icon and gray text.
	 */
	private static final int LOW_BATTERY = 20;
	private TUTK_Gateway mDevice;
	private ImageButton bar_left_btn, bar_right_btn;
	private ImageView view_device_abocom_outlet_0_imageView = null;
	private AnimationDrawable anim = null;
	private Button btn_first = null, btn_second = null, btn_third = null,
			btn_fourth = null;
	private LinearLayout lin_triggered;
	private Accessory CurrentAccessory;

	private String strUid = null;
	private ClassCode mClassCode = ClassCode.UNKNOWN;
	private AccessoryType nAccessoryType;
	private int nAID = 0;
	private Timer timer = null;
	private ImageView img_battery = null;
	private LinearLayout last_triggered_info = null;
	private TextView txt_triggered_time = null;
	private TextView txt_battery = null;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The extras dev_classcode (short), dev_uid, accessoryType (int) and accessoryAID must be
		// present. They select the gateway and accessory below and decide the title and icon.
		mClassCode = ClassCode.map(bundle.getShort("dev_classcode"));
		strUid = bundle.getString("dev_uid");
		nAccessoryType = AccessoryType.map(bundle.getInt("accessoryType"));
		nAID = bundle.getInt("accessoryAID");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);
		// Assumes a gateway exists for this UID. Setting the delegate routes the gateway's sensor
		// callbacks to this instance.
		mDevice = AllDeviceList.getGatewayByUID(strUid);
		mDevice.delegate_Gateway_Sensor = this;
		CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
		// Gives the accessory the gateway's control channel, so commands such as the query in
		// updateAccessory go through this gateway.
		CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
		// Runs before setContentView because it only sends a query command and touches no views.
		updateAccessory();

		setContentView(R.layout.kalay_view_device_all_sensor);
		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		// Both title-bar buttons start hidden, but they still get click listeners.
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);

		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		bar_right_btn
				.setBackgroundResource(R.drawable.btn_action_title_log_switch);
		bar_right_btn.setOnClickListener(this);

		lin_triggered = (LinearLayout) findViewById(R.id.lin_triggered);
		lin_triggered.setVisibility(View.INVISIBLE);
		img_battery = (ImageView) findViewById(R.id.img_battery);
		last_triggered_info = (LinearLayout) findViewById(R.id.last_triggered_info);
		last_triggered_info.setVisibility(View.INVISIBLE);
		txt_triggered_time = (TextView) findViewById(R.id.txt_triggered_time);
		txt_battery = (TextView) findViewById(R.id.txt_battery);

		Glog.E("Live", "onCreate:" + TAG);

		// Picks the title text by accessory type. Any other type leaves the bar text as the layout
		// defines it.
		switch (nAccessoryType) {
		case LIGHT:
			tv.setText(getText(R.string.title_activity_lighting));
			break;
		case PLUG:
			tv.setText(getText(R.string.title_activity_plug));
			break;
		case IPCAM:
			tv.setText(getText(R.string.title_activity_ipcamera));
			break;
		case DOOR_SENSOR:
			tv.setText(getText(R.string.title_activity_door));
			break;
		case SMOKE_SENSOR:
			tv.setText(getText(R.string.title_activity_smoke));
			break;
		case WATERLEAK_SENSOR:
			tv.setText(getText(R.string.title_activity_water));
			break;
		case PIR_SENSOR:
			tv.setText(getText(R.string.title_activity_PIR));
			break;
		case GAS_SENSOR:
			tv.setText(getText(R.string.title_activity_GAS));
			break;
		case VIBRATE_SENSOR:
			tv.setText(getText(R.string.title_activity_vibrate));
			break;
		default:
			break;
		}

		// Sets the device icon and wires the buttons now that the content view exists.
		findView();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on every focus gain and loss, so the stored picture path is read each time. A
		// stored picture replaces the icon set by findView.
		DatabaseManager m_DatabaseManager = new DatabaseManager(this);
		String picPath = m_DatabaseManager.getAccessoryPicPathByUIDAID(strUid,
				nAID);
		if (picPath != null) {
			File file = new File(picPath);
			// Loads the picture only when the path names an existing regular file. Otherwise the
			// class-code icon stays.
			if (file != null && file.isFile() && file.exists())
				PicturePickerDialog.setPicIntoImageView(
						view_device_abocom_outlet_0_imageView, file);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result carrying the "delete" extra means the accessory was removed in the settings
		// screen, so the result is passed up and this screen closes.
		if ((data != null) && (data.getExtras() != null)
				&& data.getExtras().containsKey("delete")) {
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			// For any other result, re-query the accessory, reapply the icons and buttons, then
			// refresh the battery indicator.
			updateAccessory();
			findView();
			updateUI();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void updateUI() {
		// Re-fetched on every refresh because receive_27_28_Only_N_DataInfo replaces
		// AllDeviceList.mAccessoryList with a merged list.
		CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
		if (CurrentAccessory != null) {
			try {
				// getPower can throw NoSuchMethodException. In that case the exception is printed
				// and the battery indicator is left as it was.
				if (CurrentAccessory.getPower() <= LOW_BATTERY) {
					img_battery.setBackgroundResource(R.drawable.icon_lowbattery_n);
					txt_battery.setTextColor(getResources().getColor(
							R.color.black));
				} else {
					img_battery.setBackgroundResource(R.drawable.icon_lowbattery_d);
					txt_battery.setTextColor(getResources().getColor(
							R.color.txt_gray));
				}
			} catch (NoSuchMethodException e) {

				e.printStackTrace();
			}

		}
	}

	private void findView() {
		txt_triggered_time = (TextView) findViewById(R.id.txt_triggered_time);
		view_device_abocom_outlet_0_imageView = (ImageView) findViewById(R.id.view_device_abocom_outlet_0_imageView);
		// Picks the icon by class code. TUTKGateway takes its icon from the accessory type, and an
		// unlisted code leaves the background unchanged.
		switch (mClassCode) {
		case TUTKGateway:
			int nResId = SmartDevFactory
					.getIconResIdByAccessoryType(nAccessoryType);
			view_device_abocom_outlet_0_imageView.setBackgroundResource(nResId);
			break;
		case TUTK_PIR:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_pir);
			break;
		case TUTK_Door:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_door);
			break;
		case TUTK_Water:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_water);
			break;
		case TUTK_Smoke:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_smoke);
			break;
		case TUTK_Siren:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_siren);
			break;
		case TUTK_Gas:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_gas);
			break;
		case TUTK_Vibrate:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_vibration);
			break;
		default:
			break;
		}

		btn_first = (Button) findViewById(R.id.btn_first);
		btn_second = (Button) findViewById(R.id.btn_second);
		btn_third = (Button) findViewById(R.id.btn_third);
		btn_fourth = (Button) findViewById(R.id.btn_fourth);
		btn_fourth.setVisibility(View.INVISIBLE);
		btn_first.setOnClickListener(this);
		btn_fourth.setOnClickListener(this);

		// Clears the backgrounds of the second and third buttons. They get no click listener here.
		btn_second.setBackgroundResource(0);
		btn_third.setBackgroundResource(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the delegate only if it still points here, so a screen that registered itself
		// later stays hooked to the gateway.
		if (mDevice != null && mDevice.delegate_Gateway_Sensor == this) {
			mDevice.delegate_Gateway_Sensor = null;
		}

	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void back() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaves only on the first press, ignoring key repeats. super.onKeyDown still runs
		// afterwards, so default back handling also happens.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bar_left_btn:
			back();
			break;
		case R.id.btn_first:
			// Forwards this screen's own extras so the settings screen identifies the same gateway
			// and accessory. Request code 2 comes back through onActivityResult.
			Bundle bundle = this.getIntent().getExtras();
			intent.putExtras(bundle);
			intent = intent.setClass(this,
					Activity_Gateway_Sensor_Setting.class);
			this.startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void connectionStatusChanged(String strUid,
			DevConnStatus devConnStatus, int nIotcErrCode) {

		Glog.E(TAG, "connectionStatusChanged");

	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID,
			int channelIdx, int read_length, Object val) {

		Glog.E(TAG, "didCompleteReadData");

	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int read_length, Object val) {

		Glog.E(TAG, "didCompleteWriteData");

	}

	// Reads bytes as characters up to the first NUL terminator.
	private static String getString(byte[] aryB) {
		StringBuilder sBuilder = new StringBuilder();
		int len = aryB.length;
		// Each byte is cast straight to a char with no charset decoding. For example, the bytes
		// {65, 66, 0, 67} give "AB".
		for (int i = 0; i < len && aryB[i] != 0; i++) {
			sBuilder.append((char) aryB[i]);
		}
		return sBuilder.toString();
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid,
			short usPassResponse) {
		Glog.E(TAG, "didResponse_queryDevicePassword");

	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount,
			Accessory[] accessorys, boolean isLastCMD) {

	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] accessorys) {

	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _N_DataInfo, boolean isLastCMD) {

		// Merges the received data into the shared accessory list and replaces the list reference.
		// updateUI then reads the merged entry for this UID and AID.
		AllDeviceList.mAccessoryList = AccessoryFactory
				._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList,
						amount, _N_DataInfo);

		updateUI();

	}

	@Override
	public void receive_30_Device_Report(
			ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {

		// The report contents are not used here. Instead a fresh query is sent for the current
		// accessory.
		updateAccessory();

	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {

	}

	@Override
	public void receive_29_DevVer(String uid) {

	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Only the first entry is checked. A status of 1 shows the report dialog, and an empty
		// list throws IndexOutOfBoundsException.
		if (pushDataInfo.get(0).status == 1) {
			showDialogDevicePushToClient(this,
					getString(R.string.ctxReportInfoTitle),
					getString(R.string.ctxReportInfo), "");
		}
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Same handling as the type-32 push: the first entry's status of 1 shows the report
		// dialog.
		if (pushDataInfo.get(0).status == 1) {
			showDialogDevicePushToClient(this,
					getString(R.string.ctxReportInfoTitle),
					getString(R.string.ctxReportInfo), "");
		}
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
		Glog.E(TAG, "receiveSensorAllType" + uid);
	}

	private void updateAccessory() {
		// With no accessory found, nothing is sent. A NoSuchMethodException from the command is
		// printed and otherwise ignored.
		if (CurrentAccessory != null)
			try {
				CurrentAccessory.sendCMD27QueryFunction();
			} catch (NoSuchMethodException e) {

				e.printStackTrace();
			}
	}
}
