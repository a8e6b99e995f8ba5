/*
 * Lists the Wi-Fi networks a gateway reports and lets the user move it to another one. onCreate
 * finds the gateway, registers as its Wi-Fi listener and asks for both the current network and the
 * scan. The two answers arrive off the UI thread; each is handed to the UI thread, and either one
 * redraws the list through showList. A picked row opens a password dialog whose OK sends the new
 * network, and the gateway's answer either closes the screen or leaves it open.
 */
package com.tutk.kalaySmartHome.lighting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import appteam.Utils;

import com.tutk.smarthome.R;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.IRegisterGatewayWIFIListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks the gateway "dev_uid" sees (cmd 11), with the one it uses (cmd 16) checked.
 * A pick asks for the password and sets it (cmd 15).
 */
public class Activity_Device_WifiList extends Activity implements IRegisterGatewayWIFIListener {

	/**
	 * Kept in the adapter's order, so a clicked position indexes this list directly.
	 */
	private final List<_11_Wifilist> mNetworks = new ArrayList<_11_Wifilist>();
	private ArrayAdapter<String> mAdapter;
	private ListView mList;
	private TUTK_Gateway mGateway;
	private String mCurrentSSID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or unknown UID gives no gateway, and the screen closes before any view is
		// built.
		mGateway = AllDeviceList.getGatewayByUID(getIntent().getStringExtra("dev_uid"));
		if (mGateway == null) {
			finish();
			return;
		}
		mList = new ListView(this);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				askPassword(mNetworks.get(position).mSSID);
			}
		});
		setContentView(mList);
		// The listener is set before the two requests so that neither answer can be missed.
		mGateway.delegate_Gateway_Wifi = this;
		mGateway.cmd16GetWiFi();
		mGateway.cmd11GetWifiList();
	}

	@Override
	protected void onDestroy() {
		// Only clears the listener when it still points here, so a screen that took it over keeps
		// it.
		if (mGateway != null && mGateway.delegate_Gateway_Wifi == this) {
			mGateway.delegate_Gateway_Wifi = null;
		}
		super.onDestroy();
	}

	private void askPassword(final String ssid) {
		final EditText password = new EditText(this);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(ssid).setView(password)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mGateway.cmd15NewSetWifi(ssid, password.getText().toString());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void showList() {
		mAdapter.clear();
		for (_11_Wifilist network : mNetworks) {
			mAdapter.add(network.mSSID);
			// Both answers call this, so the check is right whichever arrives last; e.g. scan A,
			// B, C with current B checks row 1, the index just added.
			if (network.mSSID.equals(mCurrentSSID)) {
				mList.setItemChecked(mAdapter.getCount() - 1, true);
			}
		}
	}

	@Override
	public void receiveWiFilist(String uid, final List<_11_Wifilist> list) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mNetworks.clear();
				mNetworks.addAll(list);
				showList();
			}
		});
	}

	@Override
	public void receivesetWiFiResponse(String uid, final short response) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Activity_Device_WifiList.this, response == 1 ? R.string.txt_wifi_set : R.string.txt_wifi_set_failed, Toast.LENGTH_SHORT).show();
				// Any other response shows the failure and keeps the list open for another try.
				if (response == 1) {
					finish();
				}
			}
		});
	}

	@Override
	public void receivesetGetWiFi(String uid, final SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter.GetWifiParameter wifi) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCurrentSSID = Utils.getString(wifi.pSSID);
				showList();
			}
		});
	}
}
