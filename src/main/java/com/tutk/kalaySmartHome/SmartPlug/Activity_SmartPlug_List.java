/*
 * Lists every plug accessory in AllDeviceList in rows built in code. Each row shows the name and
 * watts on the left and a power toggle on the right, which sends the new on/off state straight to
 * the plug. The adapter is backed by mPlugs itself, so showState refills that list and calls
 * notifyDataSetChanged rather than adding to the adapter. Tapping a row outside the toggle opens
 * the plug's own screen.
 */
package com.tutk.kalaySmartHome.SmartPlug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tutk.kalaySmartHome.lighting.AccessoryStateActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugs of all gateways, each with its power switch and watts; a tap opens the plug. Returns
 * "delete" when one was deleted there.
 */
public class Activity_SmartPlug_List extends AccessoryStateActivity {

	/**
	 * The adapter reads this list directly, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private final List<Accessory> mPlugs = new ArrayList<Accessory>();
	private ArrayAdapter<Accessory> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.txt_smart_plug);
		ListView list = new ListView(this);
		// Resource id 0 works because getView builds each row itself and never inflates a layout.
		mAdapter = new ArrayAdapter<Accessory>(this, 0, mPlugs) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row already holds the text view at child 0 and the toggle at child 1,
				// and the code below depends on that order.
				LinearLayout row = (LinearLayout) convertView;
				if (row == null) {
					row = new LinearLayout(getContext());
					row.setPadding(24, 24, 24, 24);
					// Blocking descendant focus, together with the non-focusable toggle, keeps
					// onItemClick firing for the row while the toggle still takes its own clicks.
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
				// The listener is replaced on every bind, so a recycled toggle always acts on the
				// plug now in its row.
				power.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// isChecked already holds the state after the tap: switching on sends
							// 1 and switching off sends 0. Only the command is sent here; the
							// toggle shows the reported state again at the next refresh.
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
				openAccessoryScreen(view_device_abocom_outlet.class, mPlugs.get(position));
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
		mPlugs.clear();
		mPlugs.addAll(AllDeviceList.getAcclist(AccessoryType.PLUG));
		for (Accessory plug : mPlugs) {
			listenTo(plug);
		}
		mAdapter.notifyDataSetChanged();
	}
}
