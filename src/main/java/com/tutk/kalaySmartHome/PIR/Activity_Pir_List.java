/*
 * Lists the accessories of one type, chosen from the "dev_classcode" extra, as text rows of name,
 * connection status and a triggered mark, and opens a tapped one on a screen chosen by its type.
 * onCreate fixes mType and builds the list. showState runs on each resume and, through the base
 * class, on each gateway report. It refills mSensors and the adapter together, so a row position
 * indexes the same accessory in both, and registers every accessory with listenTo so its gateway's
 * reports reach this screen.
 */
package com.tutk.kalaySmartHome.PIR;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_List;
import com.tutk.kalaySmartHome.Gateway.view_device_all_sensor;
import com.tutk.kalaySmartHome.Gateway.view_device_triggered_sensor;
import com.tutk.kalaySmartHome.lighting.AccessoryStateActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.device.SmartDevFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The sensors of the kind "dev_classcode" names (PIR, door, water, smoke, gas, siren, vibration),
 * each with its state and whether it is triggered; a tap opens the sensor. Returns "delete" when
 * one was deleted there.
 */
public class Activity_Pir_List extends AccessoryStateActivity {

	/**
	 * Holds the accessories in row order; the click listener reads it by position, so it must be
	 * refilled whenever the adapter is.
	 */
	private final List<Accessory> mSensors = new ArrayList<Accessory>();
	private ArrayAdapter<String> mAdapter;
	private AccessoryType mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClassCode kind = ClassCode.map(getIntent().getShortExtra("dev_classcode", (short) 0));
		// The title is set only when the factory has a type string for this class code; otherwise
		// the activity keeps its default title.
		if (SmartDevFactory.getTypeStringByClassCode(kind) != SmartDevFactory.NULLNUMBER)
			setTitle(SmartDevFactory.getTypeStringByClassCode(kind));
		// mType fixes which accessories showState reads from AllDeviceList for the life of this
		// screen.
		mType = AllDeviceList.classCodeToType(kind);
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Accessory sensor = mSensors.get(position);
				// Only door and PIR sensors go to the triggered-sensor screen; every other type
				// goes to the all-sensor screen.
				boolean triggered = sensor.getType() == AccessoryType.DOOR_SENSOR || sensor.getType() == AccessoryType.PIR_SENSOR;
				openAccessoryScreen(triggered ? view_device_triggered_sensor.class : view_device_all_sensor.class, sensor);
			}
		});
		setContentView(list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showState();
	}

	@Override
	protected void showState() {
		// Both lists are cleared before the refill, so repeated calls on resume and on reports
		// never add duplicate rows.
		mSensors.clear();
		mSensors.addAll(AllDeviceList.getAcclist(mType));
		mAdapter.clear();
		for (Accessory sensor : mSensors) {
			// listenTo adds each accessory to its list only once, but it still points the
			// gateway's delegate at this screen and gives the accessory its control on every call.
			listenTo(sensor);
			String state = Activity_Gateway_Sensor_List.getSensorConnectionStatusString(this, sensor.getStatus());
			// If getTrigger throws NoSuchMethodException, the row is still added, just without the
			// triggered mark.
			try {
				if (sensor.getTrigger() == 1) {
					state += "  " + getString(R.string.txt_triggered);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// Each row has two lines: the name, then the status with the optional triggered
			// suffix.
			mAdapter.add(sensor.getName() + "\n" + state);
		}
	}
}
