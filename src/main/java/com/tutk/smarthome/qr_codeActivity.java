package com.tutk.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tutk.kalaySmartHome.KalayBox.settings.ScanQrCodeActivity;
import com.tutk.kalaySmartHome.addDevices.Activity_AddDevice_Gi;

/**
 * Adding a device: scans its QR code ("UID/AP/password") with ScanQrCodeActivity, hands it with
 * "classCode" to Activity_AddDevice_Gi and returns that screen's result. A cancelled scan returns
 * RESULT_CANCELED.
 */
public class qr_codeActivity extends Activity {

	private static final int REQUEST_SCAN = 0;
	private static final int REQUEST_ADD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(this, ScanQrCodeActivity.class), REQUEST_SCAN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
			Intent add = new Intent(this, Activity_AddDevice_Gi.class);
			add.putExtra("SCAN_RESULT", data.getStringExtra("SCAN_RESULT"));
			add.putExtra("classCode", getIntent().getIntExtra("classCode", 0));
			startActivityForResult(add, REQUEST_ADD);
			return;
		}
		setResult(resultCode, data);
		finish();
	}
}
