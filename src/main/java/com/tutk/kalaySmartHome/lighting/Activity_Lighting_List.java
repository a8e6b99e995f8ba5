/*
 * Lists every light in AllDeviceList. showState, run on each resume and on each gateway report,
 * reloads the list, registers with each light's gateway and redraws; bind fills one row with name,
 * connection, power button and brightness bar. Sends go straight from the row to the light.
 */
package com.tutk.kalaySmartHome.lighting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;

/**
 * The lights of all gateways: each with its gateway's connection, power and brightness; a tap
 * opens its adjusting screen. Returns "delete" when one was deleted there.
 */
public class Activity_Lighting_List extends AccessoryStateActivity {

	private final List<Accessory> mLights = new ArrayList<Accessory>();
	private ArrayAdapter<Accessory> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.txt_lighting);
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<Accessory>(this, 0, mLights) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every row is made here, so a recycled view is always a _Light_Item.
				_Light_Item row = convertView == null ? new _Light_Item(getContext()) : (_Light_Item) convertView;
				bind(row, getItem(position));
				return row;
			}
		};
		list.setAdapter(mAdapter);
		setContentView(list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showState();
	}

	@Override
	protected void showState() {
		mLights.clear();
		// Reloaded rather than patched, so lights added or removed since the last call show up.
		mLights.addAll(AllDeviceList.getAcclist(AccessoryType.LIGHT));
		for (Accessory light : mLights) {
			// listenTo adds each light once, so calling it on every refresh keeps one entry per
			// light.
			listenTo(light);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void bind(_Light_Item row, final Accessory light) {
		TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(light.getUID());
		row.setTitleStatusInfoString(light.getName(),
				gateway == null ? "" : ActivityDevicesMain_Gi.getConnectionStatusString(this, gateway.mConnStatus), "");
		row.setItemInfoBodyOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAccessoryScreen(Activity_Lighting_Adjusting.class, light);
			}
		});
		try {
			final int open = light.getLightingOpenStatus();
			row.setImgPowerShowOnClickListenerBackgroundResource(true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Uses the state read at bind time: a row showing on sends 0. The row is
						// redrawn from the next report.
						light.sendChangeLightingOpenStatus(open == 1 ? 0 : 1);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
			}, open == 1 ? R.drawable.btn_poweron_n : R.drawable.btn_poweroff_n);
			row.setSeekBarProgressChangeListener(light.getBrightness(), new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					try {
						// Sent only when the drag ends, so one drag is one command.
						light.sendChangeBrightness(seekBar.getProgress());
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (NoSuchMethodException e) {
			// A failure here leaves the rest of the row's controls unbound; name, status and tap
			// are set already.
			e.printStackTrace();
		}
	}
}
