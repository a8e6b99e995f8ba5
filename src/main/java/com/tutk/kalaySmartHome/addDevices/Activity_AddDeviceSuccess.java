/*
 * Final step of adding a device, built in code: a success text, a password-change button, a
 * pairing button for gateways only, and Done. Results from the child screens are collected in
 * mResult. Done and the back key both return mResult with RESULT_OK, so the caller gets the user's
 * changes however the screen is left. Both child screens receive the extras this screen was
 * started with.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.Gateway.Activity_Add_Sensor_Pairing;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.ClassCode;

/**
 * The device is added: records its class code for the home screen, offers to change its default
 * password and, for a gateway, to pair accessories. Done returns RESULT_OK with "newPassword" when
 * it was changed and "enterGatewaySensorListPage" when pairing asks for the accessory list.
 */
public class Activity_AddDeviceSuccess extends Activity {

	/**
	 * The request codes tell onActivityResult which child screen answered.
	 */
	private static final int REQUEST_CHANGE_PASSWORD = 1;
	private static final int REQUEST_PAIRING = 2;

	/**
	 * mResult gathers extras over the screen's life; a second password change overwrites the first
	 * "newPassword".
	 */
	private final Intent mResult = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		// The class code is written to the home screen's static field as soon as this screen
		// opens, whether or not the user goes on.
		short classCode = extras.getShort("DEVICE_CLASS_CODE");
		ActivityDevicesMain_Gi.addDevClassCode = classCode;

		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setPadding(32, 32, 32, 32);
		TextView text = new TextView(this);
		text.setText(R.string.txt_add_device_success);
		page.addView(text);
		addButton(page, R.string.change_password, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_AddDeviceSuccess.this, Activity_AddDeviceChangePassword.class);
				intent.putExtras(extras);
				startActivityForResult(intent, REQUEST_CHANGE_PASSWORD);
			}
		});
		// Only a class code that maps to TUTKGateway gets the pairing button; any other device
		// shows just the password and Done buttons.
		if (ClassCode.map(classCode) == ClassCode.TUTKGateway) {
			addButton(page, R.string.txt_pair_accessories, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Activity_AddDeviceSuccess.this, Activity_Add_Sensor_Pairing.class);
					intent.putExtras(extras);
					intent.putExtra("AddDevice", 1);
					intent.putExtra("dev_uid", extras.getString("UID"));
					intent.putExtra("dev_classcode", extras.getShort("DEVICE_CLASS_CODE"));
					// If the password was already changed here, pairing uses the new one;
					// otherwise it uses the original "PASSWORD" extra. For example, change to X,
					// then pair: dev_pwd is X.
					intent.putExtra("dev_pwd", mResult.hasExtra("newPassword") ? mResult.getStringExtra("newPassword") : extras.getString("PASSWORD"));
					startActivityForResult(intent, REQUEST_PAIRING);
				}
			});
		}
		addButton(page, R.string.done, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, mResult);
				finish();
			}
		});
		setContentView(page);
	}

	private void addButton(LinearLayout page, int text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		page.addView(button);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so leaving by back
		// returns the same data as Done.
		setResult(RESULT_OK, mResult);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled child screen, or one that returns no data, leaves mResult unchanged.
		if (resultCode != RESULT_OK || data == null) return;
		if (requestCode == REQUEST_CHANGE_PASSWORD) {
			mResult.putExtra("newPassword", data.getStringExtra("newPassword"));
		} else if (requestCode == REQUEST_PAIRING) {
			// If the pairing screen leaves out the flag, false is stored.
			mResult.putExtra("enterGatewaySensorListPage", data.getBooleanExtra("enterGatewaySensorListPage", false));
		}
	}
}
