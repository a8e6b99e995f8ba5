/*
 * Lists the Wi-Fi networks from the phone's most recent scan results as a single-choice list and
 * returns the one tapped; no new scan is started here. Results are deduplicated by SSID, keeping
 * the first per name. mNetworks and names are filled in step, so a row position indexes both. The
 * "enc" value is derived from the picked result's capabilities string.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the Wi-Fi network a device joins: the networks the phone's last scan saw, with the one
 * given as "ssid" checked. Returns RESULT_OK with "SSID" and "enc" (1 open, 4 WPA, 6 WPA2).
 */
public class SelectAPActivity extends Activity {

	/**
	 * Holds one ScanResult per listed SSID, in row order; the click listener reads it by position.
	 */
	private final List<ScanResult> mNetworks = new ArrayList<ScanResult>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<String> names = new ArrayList<String>();
		for (ScanResult result : wifi.getScanResults()) {
			// Results with a null or empty SSID are skipped, and a repeated SSID, as from several
			// access points, keeps only the first result seen.
			if (result.SSID != null && !result.SSID.isEmpty() && !names.contains(result.SSID)) {
				mNetworks.add(result);
				names.add(result.SSID);
			}
		}
		ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// indexOf gives -1 when the "ssid" extra is missing or not in the scan, and then no row is
		// checked.
		int current = names.indexOf(getIntent().getStringExtra("ssid"));
		if (current >= 0) {
			list.setItemChecked(current, true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ScanResult picked = mNetworks.get(position);
				String capabilities = picked.capabilities == null ? "" : picked.capabilities;
				// WPA2 is tested first because any string containing "WPA2" also contains "WPA".
				// For example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives 6, "[WPA-PSK-TKIP]" gives 4,
				// and "[ESS]" gives 1.
				int enc = capabilities.contains("WPA2") ? 6 : capabilities.contains("WPA") ? 4 : 1;
				setResult(RESULT_OK, new Intent().putExtra("SSID", picked.SSID).putExtra("enc", enc));
				finish();
				// Called right after finish, so the animation applies to this screen's exit.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		setContentView(list);
	}
}
