/*
 * Controls one light: onCreate finds it in AllDeviceList, binds it to its gateway through
 * listenTo, builds the controls and draws its state. Colour goes through an HSVMediator that joins
 * the hue wheel, saturation bar and brightness bar to the light; power goes straight from the
 * toggle. Each gateway report calls showState again.
 */
package com.tutk.kalaySmartHome.lighting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.HSVMediator;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_Setting;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.AllDeviceList;


/**
 * One light ("dev_uid", "accessoryAID"): power, brightness and colour. Its settings screen can
 * delete it, which returns RESULT_OK with "delete".
 */
public class Activity_Lighting_Adjusting extends AccessoryStateActivity {

	private Accessory mLight;
	private ToggleButton mPower;
	private HSVMediator mMediator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "accessoryAID" reads as 0.
		mLight = AllDeviceList.getAccByUIDAID(getIntent().getStringExtra("dev_uid"), getIntent().getIntExtra("accessoryAID", 0));
		// Without a gateway the light has no control to send with, so the screen closes.
		if (mLight == null || listenTo(mLight) == null) {
			finish();
			return;
		}
		setTitle(mLight.getName());

		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setPadding(32, 32, 32, 32);
		mPower = new ToggleButton(this);
		mPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The toggle has already flipped when the click arrives, so isChecked is the
					// state wanted: 1 on, 0 off.
					mLight.sendChangeLightingOpenStatus(mPower.isChecked() ? 1 : 0);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		});
		page.addView(mPower);
		ColorPicker hue = new ColorPicker(this, null);
		// Height 0 with weight 1 gives the wheel all the height the other views leave.
		page.addView(hue, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		SaturationBar saturation = new SaturationBar(this, null);
		page.addView(saturation, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
		SeekBar brightness = new SeekBar(this);
		brightness.setMax(100);
		page.addView(brightness);
		Button settings = new Button(this);
		settings.setText(R.string.txt_settings);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAccessoryScreen(Activity_Gateway_Sensor_Setting.class, mLight);
			}
		});
		page.addView(settings);
		setContentView(page);
		// Built after the views it joins and before showState, which uses it.
		mMediator = new HSVMediator(hue, saturation, brightness, Color.WHITE, mLight);
		showState();
	}

	@Override
	protected void showState() {
		Accessory now = AllDeviceList.getAccByUIDAID(mLight.getUID(), mLight.getAID());
		// After a merge the list may hold a new object for this light; it takes the control the
		// old one was given, so later sends still go out.
		if (now != null && now != mLight) {
			now.setIotcHACtrl(mLight.getIotcHACtrl());
			mLight = now;
		}
		try {
			mPower.setChecked(mLight.getLightingOpenStatus() == 1);
			mMediator.setColorUI(mLight);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onAccessoryDeleted() {
		finish();
	}
}
