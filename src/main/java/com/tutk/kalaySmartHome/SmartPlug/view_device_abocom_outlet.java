/*
 * Shows one plug with a power toggle, a line of watts, amperes and volts, and a button to the
 * settings screen. The plug is looked up in AllDeviceList by the "dev_uid" and "accessoryAID"
 * extras. The screen closes at once if the plug or its gateway is missing, and again when the
 * settings screen reports a deletion. showState runs once at creation and then on every gateway
 * report.
 */
package com.tutk.kalaySmartHome.SmartPlug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_Setting;
import com.tutk.kalaySmartHome.lighting.AccessoryStateActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.AllDeviceList;


/**
 * One plug ("dev_uid", "accessoryAID"): its power switch and its watts, amperes and volts. Its
 * settings screen can delete it, which returns RESULT_OK with "delete".
 */
public class view_device_abocom_outlet extends AccessoryStateActivity {

	private Accessory mPlug;
	private ToggleButton mPower;
	private TextView mReadings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlug = AllDeviceList.getAccByUIDAID(getIntent().getStringExtra("dev_uid"), getIntent().getIntExtra("accessoryAID", 0));
		// listenTo returns null when AllDeviceList has no gateway with the plug's UID, and the
		// screen then closes before building any views.
		if (mPlug == null || listenTo(mPlug) == null) {
			finish();
			return;
		}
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
				openAccessoryScreen(Activity_Gateway_Sensor_Setting.class, mPlug);
			}
		});
		page.addView(settings);
		setContentView(page);
		showState();
	}

	@Override
	protected void showState() {
		// A report merge reassigns AllDeviceList.mAccessoryList, so the plug may now be a new
		// object. The plug is looked up again, and the new object receives the old one's control
		// before it replaces mPlug, so later toggles still have a control to send through.
		Accessory now = AllDeviceList.getAccByUIDAID(mPlug.getUID(), mPlug.getAID());
		if (now != null && now != mPlug) {
			now.setIotcHACtrl(mPlug.getIotcHACtrl());
			mPlug = now;
		}
		try {
			mPower.setChecked(mPlug.getSmartPlugOpenStatus() == 1);
			// txt_plug_readings takes its three arguments in this order: watts, amperes, volts.
			mReadings.setText(getString(R.string.txt_plug_readings, mPlug.getWatt(), mPlug.getAmpere(), mPlug.getVolt()));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onAccessoryDeleted() {
		// The base class has already set the "delete" result for the caller, so closing here
		// passes that result on.
		finish();
	}
}
